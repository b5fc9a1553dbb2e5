/*
 * Function object that decrypts text through the PasswordUtil instance, passable wherever (String)
 * -> String fits.
 */
package com.lannedor.mbank.util.transaction

import com.lannedor.mbank.util.PasswordUtil

object DecryptTextFunction : (String) -> String {
    override fun invoke(encryptedText: String): String {
        return PasswordUtil.getInstance().decryptFirstSecond(encryptedText)
    }
}
