/*
 * Exposes the view's filter text stream, which the presenter passes to filterPeopleAsync.
 */
package unnamed

import io.reactivex.Observable

object TextQuery : BasePresenter.EventSource<DestinationBasedView, String> {
    override fun bind(it: DestinationBasedView): Observable<String> {
        return it.filterIntent()
    }
}
