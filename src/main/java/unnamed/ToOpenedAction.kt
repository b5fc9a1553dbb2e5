/*
 * Wraps the Boolean in UiEvent.Success, keeping its value.
 */
package unnamed

import io.reactivex.functions.Function

object ToOpenedAction : Function<Boolean, UiEvent.Success> {
    override fun apply(value: Boolean): UiEvent.Success = UiEvent.Success(value)
}
