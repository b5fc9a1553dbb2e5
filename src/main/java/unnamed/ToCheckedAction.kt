package unnamed

/**
 * The flag is dropped; each emission triggers a Retry reload and sync.
 */
object ToCheckedAction : lq2<Boolean, UiEvent.Retry> {
    override fun apply(value: Boolean): UiEvent.Retry = UiEvent.Retry()
}
