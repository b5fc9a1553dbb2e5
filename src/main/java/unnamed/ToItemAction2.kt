/*
 * Same mapping as ToItemAction: a Category becomes UiEvent.SelectCategory.
 */
package unnamed

import io.reactivex.functions.Function

object ToItemAction2 : Function<Category, UiEvent.SelectCategory> {
    override fun apply(value: Category): UiEvent.SelectCategory = UiEvent.SelectCategory(value)
}
