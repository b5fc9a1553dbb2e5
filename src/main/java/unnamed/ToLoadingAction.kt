/*
 * Ignores the Boolean and emits a new UiEvent.Refresh each time.
 */
package unnamed

import io.reactivex.functions.Function

object ToLoadingAction : Function<Boolean, UiEvent.Refresh> {
    override fun apply(value: Boolean): UiEvent.Refresh = UiEvent.Refresh()
}
