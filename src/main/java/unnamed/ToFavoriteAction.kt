package unnamed

/**
 * The flag is dropped; Dismiss always sets showDetails to true.
 */
object ToFavoriteAction : lq2<Boolean, UiEvent.Dismiss> {
    override fun apply(value: Boolean): UiEvent.Dismiss = UiEvent.Dismiss()
}
