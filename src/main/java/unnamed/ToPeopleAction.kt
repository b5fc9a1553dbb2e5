package unnamed

/**
 * The Long is the People id looked up when saving contacts.
 */
object ToPeopleAction : lq2<Long, UiEvent.SetTime> {
    override fun apply(value: Long): UiEvent.SetTime = UiEvent.SetTime(value)
}
