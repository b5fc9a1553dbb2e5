/*
 * Wraps each search-result SearchState in a ResultAction, which replaces the primary state in the
 * reducer.
 */
package unnamed

import io.reactivex.functions.Function

object SearchMapper : Function<SearchState, DestinationBasedPartialStateChanges.ResultAction> {
    override fun apply(it: SearchState): DestinationBasedPartialStateChanges.ResultAction {
        return DestinationBasedPartialStateChanges.ResultAction(it)
    }
}
