package unnamed

/**
 * Adapts a two-argument function to [ActionCallback].
 */
class FunctionEventListener(private val delegate: BiInvocable<MviView, Any, Any>) : BasePresenter.ActionCallback<MviView, Any> {
    /**
     * Passes both arguments through unchanged; the delegate's return value is discarded.
     */
    override fun accept(view: MviView, viewState: Any) {
        delegate.invoke(view, viewState)
    }
}
