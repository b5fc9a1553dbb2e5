/*
 * Adapts a BiInvocable to ActionCallback by forwarding view and event and discarding the result.
 */
package unnamed

class FunctionInvoker(private val function: BiInvocable<MviView, Any, Any>) : BasePresenter.ActionCallback<MviView, Any>
{
    override fun accept(view: MviView, event: Any)
    {
        function.invoke(view, event)
    }
}
