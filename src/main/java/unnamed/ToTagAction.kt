/*
 * Wraps tag text in UiEvent.ShowTag, which the reducer stores as footer.
 */
package unnamed

import io.reactivex.functions.Function

object ToTagAction : Function<String, UiEvent.ShowTag> {
    override fun apply(value: String): UiEvent.ShowTag = UiEvent.ShowTag(value)
}
