package unnamed

/**
 * Typed as UiEvent so ToErrorAction2 fits the same stream's error path.
 */
object ToTagChipsAction : lq2<ArrayList<TagChip>, UiEvent> {
    override fun apply(value: ArrayList<TagChip>): UiEvent = UiEvent.ShowTags(value)
}
