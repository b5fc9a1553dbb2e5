/*
 * Adapts a two-argument lambda to ActionCallback, passing each view and event to it unchanged.
 */
package unnamed

import com.hannesdorfmann.mosby3.mvp.MvpView

class ReducerConsumer(private val action: (MvpView, Any) -> Unit) : BasePresenter.ActionCallback<MvpView, Any> {

    override fun accept(view: MvpView, event: Any) = action.invoke(view, event)
}
