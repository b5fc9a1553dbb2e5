/*
 * Wraps the Boolean in UiEvent.Toggle; the reducer never reads the value.
 */
package unnamed

import io.reactivex.functions.Function

object ToZeroAction : Function<Boolean, UiEvent.Toggle> {
    override fun apply(value: Boolean): UiEvent.Toggle = UiEvent.Toggle(value)
}
