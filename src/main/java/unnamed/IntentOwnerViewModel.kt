package unnamed

import io.reactivex.Observable

/**
 * View contract for card list, loading state and owner-intent streams.
 */
interface IntentOwnerViewModel : MviView {
    fun observeCardList(): Observable<NavDestination>
    fun observeLoading(): Observable<Boolean>
    fun setListener2(cardListener: CardListener)
    fun getOwnerIntent(): Observable<Boolean>
}
