package unnamed

import io.reactivex.Observable

/**
 * The contact history screen: the person's id, retries, paging, the action panel's clicks and
 * pauses come in as streams, and renderViewState draws each ContactHistoryViewState.
 */
interface ContactHistoryView : MviView {
    fun getPresenter(): ContactHistoryPresenter
    fun getPeopleIdSignal(): Observable<Long>
    fun getRetrySignal(): Observable<Long>
    fun getLoadMoreSignal(): Observable<Pair<Long, Int>>
    fun getTransferActionSignal(): Observable<Boolean>
    fun getLoanActionSignal(): Observable<Boolean>
    fun getChargeActionSignal(): Observable<Boolean>
    fun getGiftActionSignal(): Observable<Boolean>
    fun getMoreActionSignal(): Observable<Boolean>
    fun getProfileClickSignal(): Observable<Boolean>
    fun getPauseSignal(): Observable<Boolean>
    fun renderViewState(contactHistoryViewState: ContactHistoryViewState)
    fun getAvatarUrl(): String
    fun getDefaultAvatarRes(): Int
    fun getAnalyticsId(): Int
    fun createDialogListeners()
}
