package unnamed

/**
 * Same mapping as ToItemAction, applied to the status2 stream instead.
 */
object ToItemAction2 : lq2<Category, UiEvent.SelectCategory> {
    override fun apply(value: Category): UiEvent.SelectCategory = UiEvent.SelectCategory(value)
}
