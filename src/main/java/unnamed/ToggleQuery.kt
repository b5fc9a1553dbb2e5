/*
 * Exposes the view's clear-selection events; the presenter drops their Boolean and clears the
 * selections.
 */
package unnamed

import io.reactivex.Observable

object ToggleQuery : BasePresenter.EventSource<DestinationBasedView, Boolean> {
    override fun bind(it: DestinationBasedView): Observable<Boolean> {
        return it.clearSelectionIntent()
    }
}
