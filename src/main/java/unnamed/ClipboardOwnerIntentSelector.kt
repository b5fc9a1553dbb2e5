/*
 * Supplies the view's owner-intent events, which make the presenter fetch the resolved account.
 */
package unnamed

import io.reactivex.Observable

object ClipboardOwnerIntentSelector : BasePresenter.EventSource<IntentOwnerViewModel, Boolean> {
    override fun bind(view: IntentOwnerViewModel): Observable<Boolean> =
        view.getOwnerIntent()
}
