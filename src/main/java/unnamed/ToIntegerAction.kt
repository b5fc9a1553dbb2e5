/*
 * Wraps an Int in UiEvent.ShowCount, which the reducer stores as level.
 */
package unnamed

import io.reactivex.functions.Function

object ToIntegerAction : Function<Int, UiEvent.ShowCount> {
    override fun apply(value: Int): UiEvent.ShowCount = UiEvent.ShowCount(value)
}
