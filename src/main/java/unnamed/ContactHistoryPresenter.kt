/*
 * Drives a contact history screen from the view's event streams. The id, retry and load-more
 * signals call TransactionListRepository, while the button, profile and pause signals map to fixed
 * ListState values. bindIntents merges all eleven streams, and viewStateReducer decides, one
 * action at a time, which fields of the previous ContactHistoryViewState change. Work is
 * subscribed on the io scheduler and results are moved to the Android main thread before they are
 * reduced, so reduction and rendering happen there.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Turns view events into ListState actions and folds them, in arrival order, into one
 * ContactHistoryViewState that is passed to renderViewState.
 */
class ContactHistoryPresenter : BasePresenter<ContactHistoryView, ContactHistoryViewState>() {

    /**
     * Builds the whole pipeline in one pass: eleven source streams, one merge, one scan and one
     * hand-off to subscribeViewState.
     */
    override fun bindIntents() {

        // Debounce passes only the last id of a burst: ids sent 100 ms apart give one load,
        // started 200 ms after the second. flatMap lets loads overlap, so results for an earlier
        // id can arrive after those for a later one.
        val loadTransactions = intent(ContactHistoryView::getPeopleIdSignal)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .flatMap { TransactionListRepository.load(it) }
            .observeOn(AndroidSchedulers.mainThread())

        // Uses the same load path as the people id stream, fed by the retry signal; the emitted
        // value goes to load unchanged.
        val loadAgain = intent(ContactHistoryView::getRetrySignal)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .flatMap { TransactionListRepository.load(it) }
            .observeOn(AndroidSchedulers.mainThread())

        // switchMap drops the previous loadMore subscription when a newer request passes the
        // debounce, so only the newest page request delivers results; the pair's second value is
        // narrowed with toInt().
        val loadMore = intent(ContactHistoryView::getLoadMoreSignal)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .switchMap { TransactionListRepository.loadMore(it.first, it.second.toInt()) }
            .observeOn(AndroidSchedulers.mainThread())

        // The emitted value is ignored: a transfer action becomes ListState.Retry, which the
        // reducer turns into isTransferActionClicked = true.
        val retry = intent(ContactHistoryView::getTransferActionSignal)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .map { ListState.Retry }
            .observeOn(AndroidSchedulers.mainThread())

        // Loan action events become ListState.Refreshing, whose branch sets isLoanActionClicked.
        val refresh = intent(ContactHistoryView::getLoanActionSignal)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .map { ListState.Refreshing }
            .observeOn(AndroidSchedulers.mainThread())

        // Charge action events map to ListState.Idle, which sets isChargeActionClicked.
        val idle = intent(ContactHistoryView::getChargeActionSignal)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .map { ListState.Idle }
            .observeOn(AndroidSchedulers.mainThread())

        // Gift action events map to ListState.Done, which sets isGiftActionClicked.
        val done = intent(ContactHistoryView::getGiftActionSignal)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .map { ListState.Done }
            .observeOn(AndroidSchedulers.mainThread())

        // More action events map to ListState.Stopped, which sets isMoreActionClicked.
        val stopped = intent(ContactHistoryView::getMoreActionSignal)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .map { ListState.Stopped }
            .observeOn(AndroidSchedulers.mainThread())

        // Profile clicks map to ListState.Resumed, which sets isProfileClicked.
        val onProfileClicked = intent(ContactHistoryView::getProfileClickSignal)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .map { ListState.Resumed }
            .observeOn(AndroidSchedulers.mainThread())

        // Pause events skip the debounce, so each one reaches the reducer, and its value is copied
        // into isOnPause.
        val isOnPause = intent(ContactHistoryView::getPauseSignal)
            .subscribeOn(Schedulers.io())
            .map { ListState.OnPauseState(it) }
            .observeOn(AndroidSchedulers.mainThread())

        // RxJava's fixed-arity merge takes at most four sources, so the eleven streams are nested
        // three deep; this acts as one flat merge. An error from any source ends the merged stream
        // and the state stream with it.
        val allIntents = Observable.merge(
            Observable.merge(
                Observable.merge(
                    loadTransactions,
                    loadAgain,
                    loadMore,
                    retry
                ),
                idle,
                done,
                stopped
            ),
            onProfileClicked,
            refresh,
            isOnPause
        )

        // This seed shows a page load before any action arrives; the other fields keep their
        // defaults.
        val initialState = ContactHistoryViewState(isPageLoading = true)
        // scan emits the seed first, then one state per action, each computed from the one before
        // it.
        val contactHistoryViewState: Observable<ContactHistoryViewState> =
            allIntents.scan(initialState, ::viewStateReducer)

        // The state stream and renderViewState are handed to subscribeViewState; nothing here
        // subscribes directly.
        subscribeViewState(contactHistoryViewState, ContactHistoryView::renderViewState)
    }

    /**
     * Copies state for each action, except for LoadMoreState and for a LoadMoreDataState that
     * arrives with no list, which both return state itself. Each copying branch sets all six click
     * flags, so a click flag stays true only until the next copying action. transactions is
     * cleared by Loading and ErrorState, replaced by DataState and LoadMoreDataState, and kept by
     * the rest. error is set by the two error actions and cleared by Loading, Empty, DataState and
     * LoadMoreDataState.
     */
    fun viewStateReducer (
        state: ContactHistoryViewState,
        action: ListState
    ): ContactHistoryViewState {
        // A when used as an expression with no else must cover every ListState subtype, so a new
        // subtype will not compile without a branch here.
        return when (action) {
            is ListState.Loading -> state.copy(
                isPageLoading = true,
                isMoreHistoryLoading = false,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = false,
                isProfileClicked = false,
                transactions = null,
                error = null,
                isOnPause = false
            )

            is ListState.Empty -> state.copy(
                isPageLoading = false,
                isMoreHistoryLoading = true,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = false,
                isProfileClicked = false,
                error = null,
                isOnPause = false
            )

            is ListState.Retry -> state.copy(
                isPageLoading = false,
                isMoreHistoryLoading = false,
                isTransferActionClicked = true,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = false,
                isProfileClicked = false,
                isOnPause = false
            )

            is ListState.Refreshing -> state.copy(
                isPageLoading = false,
                isMoreHistoryLoading = false,
                isTransferActionClicked = false,
                isLoanActionClicked = true,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = false,
                isProfileClicked = false,
                isOnPause = false
            )

            is ListState.Idle -> state.copy(
                isPageLoading = false,
                isMoreHistoryLoading = false,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = true,
                isGiftActionClicked = false,
                isMoreActionClicked = false,
                isProfileClicked = false,
                isOnPause = false
            )

            is ListState.Done -> state.copy(
                isPageLoading = false,
                isMoreHistoryLoading = false,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = true,
                isMoreActionClicked = false,
                isProfileClicked = false,
                isOnPause = false
            )

            is ListState.Stopped -> state.copy(
                isPageLoading = false,
                isMoreHistoryLoading = false,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = true,
                isProfileClicked = false,
                isOnPause = false

            )
            is ListState.Resumed -> state.copy(
                isPageLoading = false,
                isMoreHistoryLoading = false,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = false,
                isProfileClicked = true,
                isOnPause = false
            )

            is ListState.DataState -> state.copy(
                isPageLoading = true,
                isMoreHistoryLoading = false,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = false,
                isProfileClicked = false,
                transactions = action.transactions,
                error = null,
                isOnPause = false
            )

            is ListState.LoadMoreDataState -> {
                // drop the last entry and append the next page
                val oldList = mutableListOf<ContactHistoryStateObject>()
                // After Loading or ErrorState the list is null (and a load may leave it empty): a
                // page of the list that was there has nothing to join, so it leaves the state as
                // it is.
                if (state.transactions.isNullOrEmpty()) return state
                // The !! holds because the check above returned for a null list; addAll copies the
                // entries, so the trimming below leaves state.transactions unchanged.
                oldList.addAll(state.transactions!!)
                // Removes the first element equal to the last one. Example: [A, B, C] plus page
                // [D, E] gives [A, B, D, E].
                oldList.remove(oldList.last())
                // The new page follows the trimmed old entries, in the order loadMore delivered
                // it.
                oldList.addAll(action.transactions)
                // Writes the joined list back into the action, so the copy below reads it from
                // there and the action no longer holds only the page.
                action.transactions = oldList

                // isLoanActionClicked is cleared here, as it is in the error and pause branches.
                state.copy(
                    isPageLoading = false,
                    isMoreHistoryLoading = true,
                    isTransferActionClicked = false,
                    isLoanActionClicked = false,
                    isChargeActionClicked = false,
                    isGiftActionClicked = false,
                    isMoreActionClicked = false,
                    isProfileClicked = false,
                    transactions = action.transactions,
                    error = null,
                    isOnPause = false
                )
            }

            is ListState.ErrorState -> state.copy(
                isPageLoading = true,
                isMoreHistoryLoading = false,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = true,
                isProfileClicked = false,
                transactions = null,
                error = action.error,
                isOnPause = false
            )

            is ListState.LoadMoreErrorState -> state.copy(
                isPageLoading = false,
                isMoreHistoryLoading = true,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = true,
                isProfileClicked = false,
                transactions = state.transactions,
                error = action.error,
                isOnPause = false
            )

            // Nothing emits LoadMoreState; it leaves the state as it is.
            is ListState.LoadMoreState -> state

            is ListState.OnPauseState -> state.copy(
                isPageLoading = false,
                isMoreHistoryLoading = false,
                isTransferActionClicked = false,
                isLoanActionClicked = false,
                isChargeActionClicked = false,
                isGiftActionClicked = false,
                isMoreActionClicked = false,
                isProfileClicked = false,
                isOnPause = action.fired
            )
        }
    }
}
