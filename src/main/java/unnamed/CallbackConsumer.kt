/*
 * Passes each view and value to the wrapped lambda and ignores its return value.
 */
package unnamed

class CallbackConsumer(private val function: (MviView, Any) -> Any) : BasePresenter.ActionCallback<MviView, Any> {
    override fun accept(view: MviView, value: Any) {
        function(view, value)
    }
}
