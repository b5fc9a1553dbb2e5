package unnamed

/**
 * The flag is dropped; each emission yields Cancel, which sets forceRefresh.
 */
object ToShowAction : lq2<Boolean, UiEvent.Cancel> {
    override fun apply(value: Boolean): UiEvent.Cancel = UiEvent.Cancel()
}
