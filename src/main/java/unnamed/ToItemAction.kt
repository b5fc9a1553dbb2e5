/*
 * Wraps a Category, unchanged, in a new UiEvent.SelectCategory.
 */
package unnamed

import io.reactivex.functions.Function

object ToItemAction : Function<Category, UiEvent.SelectCategory> {
    override fun apply(value: Category): UiEvent.SelectCategory = UiEvent.SelectCategory(value)
}
