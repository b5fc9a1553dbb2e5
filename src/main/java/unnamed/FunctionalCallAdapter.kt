package unnamed

import io.reactivex.Observable

/**
 * Adapts a function to an EventSource
 */
class FunctionalCallAdapter<S : MviView>(private val function: (S) -> Any?) : BasePresenter.EventSource<S, Any> {
    override fun bind(view: S): Observable<Any> {
        // This cast throws if the function returns null or anything that is not an Observable.
        return function(view) as Observable<Any>
    }

}
