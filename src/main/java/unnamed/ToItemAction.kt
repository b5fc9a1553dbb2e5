package unnamed

/**
 * Wraps a picked Category; its name and id overwrite the history's.
 */
object ToItemAction : lq2<Category, UiEvent.SelectCategory> {
    override fun apply(value: Category): UiEvent.SelectCategory = UiEvent.SelectCategory(value)
}
