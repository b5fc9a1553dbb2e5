/*
 * Passes each new RequestConfig to the view's render method.
 */
package unnamed

object RenderInvoker : (DestinationBasedView, RequestConfig) -> Unit {
    override fun invoke(p1: DestinationBasedView, p2: RequestConfig) {
        p1.render(p2)
    }
}
