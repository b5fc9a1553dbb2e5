/*
 * A cancel handler that forwards the cancellation cause to a wrapped function.
 */
package unnamed

internal class InvokeOnCancel(
    @JvmField val handler: (cause: Throwable?) -> Unit
) : CancelHandler() {
    override fun invoke(cause: Throwable?) = handler.invoke(cause)
    override fun toString() = "InvokeOnCancel[${handler.classSimpleName}@${hexAddress}]"
}
