package unnamed

/**
 * Passes each distinct view state straight to the view's render method.
 */
object RenderInvoker : (DestinationBasedView, DestinationBasedViewState) -> Unit {
    override fun invoke(p1: DestinationBasedView, p2: DestinationBasedViewState) {
        p1.render(p2)
    }
}
