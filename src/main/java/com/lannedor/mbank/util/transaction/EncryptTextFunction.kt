/*
 * Function object that encrypts text through the PasswordUtil instance, passable wherever (String)
 * -> String fits.
 */
package com.lannedor.mbank.util.transaction

import com.lannedor.mbank.util.PasswordUtil

object EncryptTextFunction : (String) -> String {
    override fun invoke(decryptedText: String): String {
        return PasswordUtil.getInstance().encryptFirstSecond(decryptedText)
    }
}
