/*
 * Ignores the Boolean and emits a new UiEvent.Dismiss each time.
 */
package unnamed

import io.reactivex.functions.Function

object ToFavoriteAction : Function<Boolean, UiEvent.Dismiss> {
    override fun apply(value: Boolean): UiEvent.Dismiss = UiEvent.Dismiss()
}
