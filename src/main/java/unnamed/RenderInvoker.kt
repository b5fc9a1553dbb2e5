package unnamed

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter

/**
 * Passes each distinct view state straight to the view's render method.
 */
object RenderInvoker : MviBasePresenter.ViewStateConsumer<DestinationBasedView, RequestConfig> {
    override fun accept(view: DestinationBasedView, viewState: RequestConfig) {
        view.render(viewState)
    }
}
