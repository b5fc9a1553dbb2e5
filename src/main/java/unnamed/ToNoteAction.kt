package unnamed

/**
 * Wraps note text; the reducer saves it onto the reloaded history.
 */
object ToNoteAction : lq2<String, UiEvent.ShowNote> {
    override fun apply(value: String): UiEvent.ShowNote = UiEvent.ShowNote(value)
}
