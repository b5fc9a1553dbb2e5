/*
 * Sugar ORM record for a card whose balance is kept only encrypted: lastBalance has no backing
 * field and passes through PasswordUtil into encLastBalance on each access.
 */
package com.lannedor.mbank.databaseModel

import unnamed.AccountListItem
import com.lannedor.mbank.util.PasswordUtil
import com.orm.SugarRecord
import unnamed.SettingManager

class KalaCard: SugarRecord(), AccountListItem {

    override fun getName() {
    }

    var lastUpdated: Long = 0
    var currency: String? = null

    private var encLastBalance: String? = null

    var lastBalance: Long?
        get() {
            val decryptedLastBalance = PasswordUtil.getInstance().decrypt(encLastBalance)
            // Yields null when decryption returns null or the text is not a valid Long.
            return decryptedLastBalance?.toLongOrNull()
        }
        set(lastBalance) {
            // Each write replaces encLastBalance with the encrypted text of the new value.
            encLastBalance = PasswordUtil.getInstance().encrypt(lastBalance?.toString())
        }

    val nationalCode: String?
        get() {
            val settingManager = SettingManager.getInstance()
            return settingManager!!.nationalCode
        }

}
