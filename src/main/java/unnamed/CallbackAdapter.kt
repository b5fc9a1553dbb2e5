/*
 * Adapts a two-argument lambda to the presenter callback and drops its result.
 */
package unnamed

class CallbackAdapter(private val action: (MviView, Any) -> Any) : BasePresenter.ActionCallback<MviView, Any> {
    override fun accept(view: MviView, value: Any) {
        action(view, value)
    }
}
