/*
 * Wraps each account type the view emits in an AccountTypeAction, which the presenter's reducer
 * handles by emptying the query.
 */
package unnamed

import com.lannedor.mbank.enums.AccountType
import io.reactivex.functions.Function

object AccountTypeMapper : Function<AccountType, DestinationBasedPartialStateChanges.AccountTypeAction> {
    override fun apply(it: AccountType): DestinationBasedPartialStateChanges.AccountTypeAction {
        return DestinationBasedPartialStateChanges.AccountTypeAction(it)
    }
}
