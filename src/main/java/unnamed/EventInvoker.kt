/*
 * ActionCallback that forwards each view and message, in that order, to the combiner.
 */
package unnamed

import com.hannesdorfmann.mosby3.mvp.MvpView

class EventInvoker(private val combiner: BiInvocable<Any, Any, Any>) : BasePresenter.ActionCallback<MvpView, Any> {
    override fun accept(view: MvpView, msg: Any) {
        combiner.invoke(view, msg)
    }
}
