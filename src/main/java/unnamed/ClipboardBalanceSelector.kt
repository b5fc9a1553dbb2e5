/*
 * Supplies the view's card-list events as the intent that starts a clipboard account lookup.
 */
package unnamed

import io.reactivex.Observable

object ClipboardBalanceSelector : BasePresenter.EventSource<IntentOwnerViewModel, NavDestination> {
    override fun bind(view: IntentOwnerViewModel): Observable<NavDestination> =
        view.observeCardList()
}
