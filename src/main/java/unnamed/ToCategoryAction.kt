/*
 * Wraps entered text in UiEvent.ShowName, passing the string through unchanged.
 */
package unnamed

import io.reactivex.functions.Function

object ToCategoryAction : Function<String, UiEvent.ShowName> {
    override fun apply(value: String): UiEvent.ShowName = UiEvent.ShowName(value)
}
