package unnamed

/**
 * The flag is dropped; each emission clears the saved category fields.
 */
object ToEnrichAction : lq2<Boolean, UiEvent.ClearInput> {
    override fun apply(value: Boolean): UiEvent.ClearInput = UiEvent.ClearInput()
}
