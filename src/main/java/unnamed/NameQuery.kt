/*
 * Exposes the view's number-input intent as the string stream that NameMapper consumes.
 */
package unnamed

import io.reactivex.Observable

object NameQuery : BasePresenter.EventSource<DestinationBasedView, String> {
    override fun bind(it: DestinationBasedView): Observable<String> {
        return it.numberInputIntent()
    }
}
