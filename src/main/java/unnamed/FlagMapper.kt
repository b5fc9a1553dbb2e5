/*
 * Turns each reset event into a ResetAction, whether its Boolean is true or false.
 */
package unnamed

import io.reactivex.functions.Function

object FlagMapper : Function<Boolean, DestinationBasedPartialStateChanges.ResetAction> {
    override fun apply(it: Boolean): DestinationBasedPartialStateChanges.ResetAction {
        return DestinationBasedPartialStateChanges.ResetAction();
    }
}
