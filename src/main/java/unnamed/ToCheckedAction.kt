/*
 * Turns every Boolean, true or false, into a new UiEvent.Retry.
 */
package unnamed

import io.reactivex.functions.Function

object ToCheckedAction : Function<Boolean, UiEvent.Retry> {
    override fun apply(value: Boolean): UiEvent.Retry = UiEvent.Retry()
}
