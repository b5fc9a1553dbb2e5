package unnamed

/**
 * The lambda's result is discarded; only its side effects count.
 */
class CallbackAdapter(private val action: (MviView, Any) -> Any) : BasePresenter.ActionCallback {
    override fun call(view: MviView, value: Any) {
        action(view, value)
    }
}
