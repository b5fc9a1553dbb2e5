package unnamed

import android.content.Context
import android.os.Parcelable
import android.view.View
import com.hannesdorfmann.mosby3.ViewGroupMviDelegateCallback
import com.hannesdorfmann.mosby3.ViewGroupMviDelegateImpl
import com.hannesdorfmann.mosby3.mvi.MviPresenter

/**
 * Keeps a custom view's MVI presenter in step with the view's window attach/detach and saved
 * state: mosby's ViewGroupMviDelegateImpl, fed through the view's StatefulView methods.
 */
class MvpViewDelegate<V : MviView, P : MviPresenter<V, *>>(
    view: View,
    callback: StatefulView<V, P>,
    keepPresenterDuringScreenOrientationChange: Boolean
) : StatefulViewLifecycle<V, P> {

    private val delegate = ViewGroupMviDelegateImpl(view, object : ViewGroupMviDelegateCallback<V, P> {
        override fun createPresenter(): P = callback.presenter

        override fun getMvpView(): V = callback.mvpView

        override fun setRestoringViewState(restoringViewState: Boolean) =
            callback.setRestoringViewState(restoringViewState)

        override fun superOnSaveInstanceState(): Parcelable? = callback.saveState()

        override fun superOnRestoreInstanceState(state: Parcelable?) = callback.restoreState(state)

        override fun getContext(): Context = callback.context
    }, keepPresenterDuringScreenOrientationChange)

    override fun onSaveInstanceState(): Parcelable = delegate.onSaveInstanceState()

    override fun onRestoreInstanceState(savedInstanceState: Parcelable) =
        delegate.onRestoreInstanceState(savedInstanceState)

    override fun onAttachedToWindow() = delegate.onAttachedToWindow()

    override fun onDetachedFromWindow() = delegate.onDetachedFromWindow()
}
