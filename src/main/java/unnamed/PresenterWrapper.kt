package unnamed

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter
import io.reactivex.Observable

/**
 * The Mosby presenter of a page whose intents a CalenderViewBinder turns into states of type S,
 * drawn by the same binder.
 */
class PresenterWrapper<S : Any>(private val binder: CalenderViewBinder) : MviBasePresenter<CalenderView, S>() {

    override fun bindIntents() {
        @Suppress("UNCHECKED_CAST")
        val states = binder.states(intent { it.monthChangedIntent() }) as Observable<S>
        subscribeViewState(states) { _, state -> binder.render(state as CalenderState) }
    }
}
