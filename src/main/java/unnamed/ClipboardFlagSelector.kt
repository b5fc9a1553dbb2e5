/*
 * Supplies the view's loading events as the intent that reads the cached clipboard result.
 */
package unnamed

import io.reactivex.Observable

object ClipboardFlagSelector : BasePresenter.EventSource<IntentOwnerViewModel, Boolean> {
    override fun bind(view: IntentOwnerViewModel): Observable<Boolean> =
        view.observeLoading()
}
