/*
 * Wraps the Boolean in UiEvent.ProgressVisibility, which the reducer stores as showBadge.
 */
package unnamed

import io.reactivex.functions.Function

object ToVisibilityAction2 : Function<Boolean, UiEvent.ProgressVisibility> {
    override fun apply(value: Boolean): UiEvent.ProgressVisibility = UiEvent.ProgressVisibility(value)
}
