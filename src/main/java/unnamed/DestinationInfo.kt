package unnamed

import com.lannedor.mbank.enums.AccountType

/**
 * The destination that DestinationBasedFragment fills in: its number and type, the person's id
 * (-4 for the empty placeholder, -3 for a phone contact) with that person's accounts, and whether
 * the page moves on by itself once the number stands.
 */
class DestinationInfo(
    private val id: Long?,
    var number: String?,
    private val accountType: AccountType?,
    var isAutoAdvance: Boolean?,
    private val people: List<PeopleSelection>?
) {
    fun getId(): Long? = id

    fun getAccountType(): AccountType? = accountType

    fun getPeople(): List<PeopleSelection>? = people
}
