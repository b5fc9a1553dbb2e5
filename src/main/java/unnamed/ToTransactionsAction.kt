package unnamed

/**
 * Typed as UiEvent so onErrorReturn(ToErrorAction) fits the same stream.
 */
object ToTransactionsAction : lq2<List<Category>, UiEvent> {
    override fun apply(value: List<Category>): UiEvent = UiEvent.ShowCategories(value)
}
