package unnamed

/**
 * Wraps the flag as ButtonEnabled; the reducer stores it as showFooter.
 */
object ToVisibilityAction : lq2<Boolean, UiEvent.ButtonEnabled> {
    override fun apply(value: Boolean): UiEvent.ButtonEnabled = UiEvent.ButtonEnabled(value)
}
