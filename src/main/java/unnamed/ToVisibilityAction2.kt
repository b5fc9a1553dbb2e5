package unnamed

/**
 * Wraps the flag as ProgressVisibility; the reducer stores it as showBadge.
 */
object ToVisibilityAction2 : lq2<Boolean, UiEvent.ProgressVisibility> {
    override fun apply(value: Boolean): UiEvent.ProgressVisibility = UiEvent.ProgressVisibility(value)
}
