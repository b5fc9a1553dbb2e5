/*
 * Adapts a Kotlin function to the presenter's ActionCallback by passing each view and state
 * straight to it.
 */
package unnamed

class RenderCallback(val action: (ResultFilterView, ResultFilter) -> Unit) : BasePresenter.ActionCallback<ResultFilterView, ResultFilter> {
    override fun accept(view: ResultFilterView, viewState: ResultFilter) {
        action.invoke(view, viewState)
    }
}
