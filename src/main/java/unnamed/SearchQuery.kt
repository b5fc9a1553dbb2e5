/*
 * Exposes the view's search text stream, which the presenter passes to searchPeopleAsync.
 */
package unnamed

import io.reactivex.Observable

object SearchQuery : BasePresenter.EventSource<DestinationBasedView, CharSequence> {
    override fun bind(it: DestinationBasedView): Observable<CharSequence> {
        return it.searchIntent()
    }
}
