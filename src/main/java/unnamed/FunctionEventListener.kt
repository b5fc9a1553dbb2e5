package unnamed

/**
 * Adapts a two-argument function to [ActionCallback].
 */
class FunctionEventListener(private val delegate: BiInvocable<MviView, Any, Any>) : ActionCallback {
    /**
     * Passes both arguments through unchanged; the delegate's return value is discarded.
     */
    override fun onAction(view: MviView, viewState: Any) {
        delegate.invoke(view, viewState)
    }
}
