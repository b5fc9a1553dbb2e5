/*
 * Wraps a Category list in UiEvent.ShowCategories, typed as UiEvent to match the Reset fallback.
 */
package unnamed

import io.reactivex.functions.Function

object ToTransactionsAction : Function<List<Category>, UiEvent> {
    override fun apply(value: List<Category>): UiEvent = UiEvent.ShowCategories(value)
}
