/*
 * Mutable holder of account search criteria; accountId defaults to -1 and other fields to null or
 * empty.
 */
package unnamed

import com.lannedor.mbank.enums.AccountType

class AccountSearchParams {
    var items: ArrayList<PeopleSelection> = arrayListOf()
    var enabled: Boolean? = null
    var query: String? = null
    var accountType: AccountType? = null
    var accountId: Long = -1
}
