package unnamed

import com.lannedor.mbank.databaseModel.SyncTransaction
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.DepositStatementRequest
import com.orm.SugarRecord
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Presenter of the history, either of the month pager (HistoryModel) or of one month page
 * (DepositStatementLoader).
 *
 * Pager: the sync rows of a month are loaded from the bank (the deposit statements of their
 * ranges), then the subjects that came with them hear true; the start of the oldest month adds the
 * month before it. Each answers the months and the stored transactions, and so does each attach of the
 * view (each visit of the tab), so that a view that comes back shows what is stored now.
 *
 * Month page: the query stream searches the month's rows, the refresh and loading streams reload
 * them (sending new ones to the accounting service), and the scroll stream finds the next unread
 * row after the first visible one.
 */
class HistoryPresenter private constructor(
    private val model: HistoryModel?,
    private val loader: DepositStatementLoader?
) : BasePresenter<HistoryView, HistoryResult>() {

    constructor(model: HistoryModel) : this(model, null)

    constructor(loader: DepositStatementLoader) : this(null, loader)

    private val progressRelay = BehaviorSubject.create<Int>()

    override fun bindIntents() {
        if (loader != null) bindMonthPage(loader) else bindPager(model!!)
    }

    private fun bindMonthPage(loader: DepositStatementLoader) {
        val query = intent { it.querySubject }
            .flatMap {
                loader.searchTransactions(it.first, it.second)
                    .map { items -> pageResult(items, -1) }
                    .onErrorReturn { pageResult(loader.items ?: ArrayList(), -1) }
            }
        val reload = Observable.merge(intent { it.refreshSubject }, intent { it.loadingStream })
            .flatMap {
                loader.loadItemsAsync(progressRelay)
                    .map { items -> pageResult(items, -1) }
                    .onErrorReturn { pageResult(loader.items ?: ArrayList(), -1) }
            }
        val scroll = intent { it.scrollSubject }
            .filter { it < (loader.items?.size ?: 0) }
            .flatMap { position -> loader.findNextUnreadIndex(position).map { index -> pageResult(loader.items!!, index) } }
        val results = Observable.merge(query, reload, scroll).observeOn(AndroidSchedulers.mainThread())
        subscribeViewState(results) { view, result -> view.showHistory(result) }
    }

    private fun bindPager(model: HistoryModel) {
        // the intent does not complete: that would end its relay after the first attach
        val start = intent { Observable.fromCallable { pagerResult(model) }.concatWith(Observable.never()) }
        val synced = intent { it.resultObservable }
            .observeOn(Schedulers.io())
            .map { request ->
                syncRows(model, request.first)
                request
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map { request ->
                request.second.first?.onNext(true)
                request.second.second?.onNext(true)
                pagerResult(model)
            }
        val older = intent { it.monthStartObservable }
            .observeOn(Schedulers.io())
            .map { monthStart -> HistoryMonth.of(monthStart).previous() }
            .observeOn(AndroidSchedulers.mainThread())
            .map { month ->
                if (model.months.none { it.monthName == month.monthName }) {
                    model.months.add(month)
                }
                pagerResult(model)
            }
        val results = Observable.merge(start, synced, older).observeOn(AndroidSchedulers.mainThread())
        subscribeViewState(results) { view, result -> view.onHistoryLoaded(result) }
    }

    /**
     * Loads the statement of each row's deposit for the row's range and stores it (see
     * DepositStatementLoader.fetchStatementPage). Nothing is loaded without a registered user.
     */
    private fun syncRows(model: HistoryModel, rows: List<SyncTransaction>) {
        val month = model.months.firstOrNull { it.monthName == rows.firstOrNull()?.monthName } ?: return
        var authenticated: BaseRequest.Builder? = null
        AuthenticationManager.getInstance().authenticate(object : AuthenticationCallback {
            override fun onAuthenticationComplete(requestCode: Int, builder: BaseRequest.Builder, transactionId: Long) {
                authenticated = builder
            }

            override fun onCardInformationNotComplete(requestCode: Int, transactionId: Long) {}

            override fun onRegisterNotComplete(requestCode: Int, transactionId: Long) {}
        }, 0, true)
        val builder = authenticated ?: return
        val monthLoader = DepositStatementLoader(month.year, month.month, "1=1", "")
        for (row in rows) {
            val depositNumber = row.depositNumber
            if (depositNumber.isNullOrEmpty()) {
                continue
            }
            row.setSyncStarted(true)
            row.save()
            monthLoader.fetchStatementPage(intArrayOf(0), row.fromDate!!, row.toDate!!,
                DepositStatementRequest.Builder(builder).depositNumber(depositNumber),
                depositNumber, row, progressRelay)
        }
    }

    private fun pageResult(items: List<SearchItem>, scrollPosition: Int): HistoryResult {
        return HistoryResult(items, null, items.mapNotNull { it.history }, scrollPosition, false, null)
    }

    private fun pagerResult(model: HistoryModel): HistoryResult {
        return HistoryResult(ArrayList(), model.months, SugarRecord.listAll(TransactionHistory::class.java), -1, false, null)
    }
}
