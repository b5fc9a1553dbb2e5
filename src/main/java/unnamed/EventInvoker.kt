package unnamed

/**
 * Forwards the view and message unchanged, in that order, as the combiner's two arguments.
 */
class EventInvoker(private val combiner: ResultCombiner) : BasePresenter.ActionCallback {
    override fun onAction(view: MvpView, msg: Any) {
        combiner.invoke(view, msg)
    }
}
