/*
 * Wraps each string from the view's number input in a NumberInputAction for the presenter's
 * reducer.
 */
package unnamed

import io.reactivex.functions.Function

object NameMapper : Function<String, DestinationBasedPartialStateChanges.NumberInputAction> {
    override fun apply(it: String): DestinationBasedPartialStateChanges.NumberInputAction {
        return DestinationBasedPartialStateChanges.NumberInputAction(it)
    }
}
