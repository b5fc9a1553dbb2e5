package unnamed

import com.hannesdorfmann.mosby3.mvp.MvpView
import io.reactivex.Observable

/**
 * Lets a plain function serve as an EventSource. Each bind call passes the view to callback.
 */
class ActionAdapter(private val callback: UnaryFunction<MvpView, Observable<Any>>) :
    BasePresenter.EventSource<MvpView, Any> {

    override fun bind(view: MvpView): Observable<Any> {
        return callback.invoke(view)
    }

}
