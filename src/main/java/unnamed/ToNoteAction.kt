/*
 * Wraps note text in UiEvent.ShowNote, passing the string through as is.
 */
package unnamed

import io.reactivex.functions.Function

object ToNoteAction : Function<String, UiEvent.ShowNote> {
    override fun apply(value: String): UiEvent.ShowNote = UiEvent.ShowNote(value)
}
