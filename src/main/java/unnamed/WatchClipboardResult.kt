/*
 * Mutable clipboard scan result: found starts false, and every other field stays null until
 * assigned.
 */
package unnamed

import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.enums.AccountType

class WatchClipboardResult {
    var found = false
    var text: String? = null
    var accountType: AccountType? = null
    var people: People? = null
    var accountNumber: String? = null
}
