/*
 * Wraps the Boolean in UiEvent.ButtonEnabled, which the reducer stores as showFooter.
 */
package unnamed

import io.reactivex.functions.Function

object ToVisibilityAction : Function<Boolean, UiEvent.ButtonEnabled> {
    override fun apply(value: Boolean): UiEvent.ButtonEnabled = UiEvent.ButtonEnabled(value)
}
