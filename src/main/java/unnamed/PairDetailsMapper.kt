/*
 * Wraps the details returned for an item selected by an Int and String pair in a
 * ContactSelectedAction, as DetailsMapper does.
 */
package unnamed

import io.reactivex.functions.Function

object PairDetailsMapper : Function<AccountSearchParams, DestinationBasedPartialStateChanges.ContactSelectedAction> {
    override fun apply(it: AccountSearchParams): DestinationBasedPartialStateChanges.ContactSelectedAction {
        return DestinationBasedPartialStateChanges.ContactSelectedAction(it)
    }
}
