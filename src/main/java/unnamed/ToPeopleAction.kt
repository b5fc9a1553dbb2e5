/*
 * Wraps a Long in UiEvent.SetTime; the reducer uses it as a People id.
 */
package unnamed

import io.reactivex.functions.Function

object ToPeopleAction : Function<Long, UiEvent.SetTime> {
    override fun apply(value: Long): UiEvent.SetTime = UiEvent.SetTime(value)
}
