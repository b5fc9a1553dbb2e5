/*
 * Turns the details emitted for a chosen PeopleEntities entry into a ContactSelectedAction, the
 * same action PairDetailsMapper produces.
 */
package unnamed

import io.reactivex.functions.Function

object DetailsMapper : Function<AccountSearchParams, DestinationBasedPartialStateChanges.ContactSelectedAction> {
    override fun apply(it: AccountSearchParams): DestinationBasedPartialStateChanges.ContactSelectedAction {
        return DestinationBasedPartialStateChanges.ContactSelectedAction(it)
    }
}
