/*
 * Wraps each filtered SearchState in a ResultAction, the same action SearchMapper builds for
 * searches.
 */
package unnamed

import io.reactivex.functions.Function

object DraftMapper : Function<SearchState, DestinationBasedPartialStateChanges.ResultAction> {
    override fun apply(it: SearchState): DestinationBasedPartialStateChanges.ResultAction {
        return DestinationBasedPartialStateChanges.ResultAction(it)
    }
}
