/*
 * Unpacks an android.util.Pair into UiEvent.ToggleTag: first is the selected flag, second is the
 * TagChip.
 */
package unnamed

import io.reactivex.functions.Function
import android.util.Pair

object ToTagsAction : Function<Pair<Boolean, TagChip>, UiEvent.ToggleTag> {
    override fun apply(value: Pair<Boolean, TagChip>): UiEvent.ToggleTag = UiEvent.ToggleTag(value.first, value.second)
}
