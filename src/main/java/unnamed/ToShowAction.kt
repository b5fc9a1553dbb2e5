/*
 * Ignores the Boolean and emits a new UiEvent.Cancel each time.
 */
package unnamed

import io.reactivex.functions.Function

object ToShowAction : Function<Boolean, UiEvent.Cancel> {
    override fun apply(value: Boolean): UiEvent.Cancel = UiEvent.Cancel()
}
