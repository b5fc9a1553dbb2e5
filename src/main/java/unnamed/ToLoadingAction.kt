package unnamed

/**
 * The flag is dropped; every emission yields a fresh Refresh event.
 */
object ToLoadingAction : lq2<Boolean, UiEvent.Refresh> {
    override fun apply(value: Boolean): UiEvent.Refresh = UiEvent.Refresh()
}
