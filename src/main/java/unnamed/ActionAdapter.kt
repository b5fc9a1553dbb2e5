package unnamed

/**
 * Lets a plain function serve as an EventSource. Each handle call passes the view to callback.
 */
class ActionAdapter(private val callback: UnaryFunction<MvpView, ObservableStream>) :
    BasePresenter.EventSource {

    override fun handle(view: MvpView): ObservableStream {
        return callback.invoke(view)
    }

}
