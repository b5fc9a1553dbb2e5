/*
 * Wraps the TagChip list in UiEvent.ShowTags, typed as UiEvent so the Reset fallback fits.
 */
package unnamed

import io.reactivex.functions.Function

object ToTagChipsAction : Function<ArrayList<TagChip>, UiEvent> {
    override fun apply(value: ArrayList<TagChip>): UiEvent = UiEvent.ShowTags(value)
}
