/*
 * Turns two boolean click streams from the view into one immutable RequestOptions state that the
 * view renders. Each stream is mapped to a partial change on a computation thread, the two are
 * merged and moved to the main thread, and scan folds every change into the previous state,
 * starting from both flags disabled. The primary stream drives retryEnabled through On changes,
 * and the secondary stream drives cacheEnabled through Off changes.
 */
package unnamed

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

class AboutAppPresenter : MviBasePresenter<AboutAppView, RequestOptions>() {

    override fun bindIntents() {
        val primary = intent(
                PrimaryClickSource
        ).map(
                PrimaryClickMapper
        ).subscribeOn(Schedulers.computation())
        val secondary = intent(
                SecondaryClickSource
        ).map(
                SecondaryClickMapper
        ).subscribeOn(Schedulers.computation())
        val toggles = Observable.merge(primary, secondary
        ).observeOn(AndroidSchedulers.mainThread())
        val initialState = RequestOptions.Builder().apply {
                setRetryEnabled(false)
                setCacheEnabled(false)
        }.build()
        // scan emits the seed first, so the view renders both flags off as soon as intents are
        // bound; distinctUntilChanged then skips any state equal to the one before it.
        val viewState = toggles.scan(initialState, ::viewStateReducer).distinctUntilChanged()
        subscribeViewState(viewState, AboutAppView::renderState)
    }

    /**
     * Rebuilds the options, taking one flag from the change and copying the other from the old
     * state; from retry off and cache off, Off(true) gives cache on with retry still off.
     */
    fun viewStateReducer(state: RequestOptions, change: AboutAppPartialStateChanges): RequestOptions {
        return when (change) {
            is AboutAppPartialStateChanges.Off -> RequestOptions.Builder().apply {
                    setRetryEnabled(state.retryEnabled)
                    setCacheEnabled(change.isChecked)
            }.build()
            is AboutAppPartialStateChanges.On -> RequestOptions.Builder().apply {
                    setRetryEnabled(change.isChecked)
                    setCacheEnabled(state.cacheEnabled)
            }.build()
            else -> state
        }
    }

    object PrimaryClickSource : MviBasePresenter.ViewIntentBinder<AboutAppView, Boolean> {

        override fun bind(view: AboutAppView): Observable<Boolean> {
            return view.getTelegramClicks()
        }
    }

    object PrimaryClickMapper : Function<Boolean, AboutAppPartialStateChanges.On> {

        override fun apply(clicked: Boolean): AboutAppPartialStateChanges.On {
            return AboutAppPartialStateChanges.On(clicked)
        }
    }

    object SecondaryClickSource : MviBasePresenter.ViewIntentBinder<AboutAppView, Boolean> {

        override fun bind(view: AboutAppView): Observable<Boolean> {
            return view.getInstagramClicks()
        }
    }

    object SecondaryClickMapper : Function<Boolean, AboutAppPartialStateChanges.Off> {

        override fun apply(clicked: Boolean): AboutAppPartialStateChanges.Off {
            return AboutAppPartialStateChanges.Off(clicked)
        }
    }
}
