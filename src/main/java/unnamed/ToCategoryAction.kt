package unnamed

/**
 * Wraps a typed category name; the reducer clears the stored image id.
 */
object ToCategoryAction : lq2<String, UiEvent.ShowName> {
    override fun apply(value: String): UiEvent.ShowName = UiEvent.ShowName(value)
}
