package unnamed

/**
 * Wraps the text as ShowTag, which the reducer stores as footer.
 */
object ToTagAction : lq2<String, UiEvent.ShowTag> {
    override fun apply(value: String): UiEvent.ShowTag = UiEvent.ShowTag(value)
}
