/*
 * Ignores whatever the selection clearing emits and yields a new DismissAction for each emission.
 */
package unnamed

import io.reactivex.functions.Function

object EmptyMapper : Function<Any, DestinationBasedPartialStateChanges.DismissAction> {
    override fun apply(it: Any): DestinationBasedPartialStateChanges.DismissAction {
        return DestinationBasedPartialStateChanges.DismissAction()
    }
}
