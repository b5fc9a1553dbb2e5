package unnamed

/**
 * Whatever the function returns is ignored.
 */
class CallbackConsumer(private val function: (MviView, Any) -> Any) : BasePresenter.ActionCallback {
    override fun call(view: MviView, value: Any) {
        function(view, value)
    }
}
