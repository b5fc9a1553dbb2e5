/*
 * Loads one month's deposit transactions for display as rows with day headers, narrowed by a
 * filter query and search text. The constructor fixes the month's time range and builds the first
 * rows synchronously. Later loads replace items, either by querying the repository again or by
 * first fetching statements from the server page by page for each pending sync transaction of the
 * month. Every load builds rows with TransactionSearch.RowBuilder and then runs insertDateHeaders.
 * The async variants wrap the same work in Observables on the io or computation scheduler, so
 * items is written from those threads.
 */
package unnamed

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import android.text.TextUtils
import com.lannedor.mbank.databaseModel.SyncTransaction
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.enums.HistoryType
import com.lannedor.mbank.enums.TimeShowType
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.DepositStatementRequest
import com.lannedor.mbank.util.TimeUtil
import com.lannedor.mbank.network.response.DepositStatementResponse
import com.lannedor.mbank.network.response.StatementBeanClient
import com.lannedor.mbank.util.transaction.TransactionUtil
import kotlin.math.min
import retrofit2.Response

/**
 * Constructing an instance queries the repository at once, on the constructing thread, because
 * init ends in loadInitialItems.
 */
class DepositStatementLoader(year: Int, month: Int, filterQuery: String, searchText: String) {
    var year: Int? = null
    var month: Int? = null
    var filterQuery: String = filterQuery
    var searchText: String = searchText
    /**
     * Null until init finishes; readers use !!, and each load replaces the whole list.
     */
    var items: ArrayList<SearchItem>? = null
    var startTime: Long? = null
    var endTime: Long? = null

    init {
        this.year = year
        this.month = month
        // The range runs from the first day of this month up to, but not including, the first day
        // of the next month, each from its midnight.
        val range = TimeUtil.getMonthDateRange(year, month)
        // startTime and endTime must be set before loadInitialItems, which passes them to the
        // repository query.
        startTime = range[0]
        endTime = range[1]
        loadInitialItems()
    }

    companion object {
        /**
         * Inserts a header row in place before the first transaction of each day and skips rows
         * without history, such as headers. Rows must come grouped by day, or a day gets a new
         * header each time it reappears. The first header is a FIRST_DAY_OF_MONTH type and later
         * ones are DAY_ROW, each switching to its holiday variant when the weekday name equals
         * WeekDays.items[6].
         */
        fun insertDateHeaders(items: ArrayList<SearchItem>) {
            val calendarDate = CalendarDate()
            val timeZoneOffset = calendarDate.timeZoneOffset
            var prevDay: Long = 1
            var firstDay = true
            var i = 0
            while (i < items.size) {
                val dayRow = SearchItem()
                val row = items[i]
                if (row.history == null) {
                    i++
                    continue
                } else {
                    // day index of the transaction, shifted by the time zone offset
                    val day = (row.history!!.date + timeZoneOffset) / 86400000
                    if (day != prevDay) {
                        if (!firstDay) {
                            val calendar = DateUtils.calendarOf(row.history!!.date)
                            if (calendar.weekdayName == WeekDays.items[6])
                                dayRow.type = HistoryType.DAY_ROW_HOLIDAY
                            else
                                dayRow.type = HistoryType.DAY_ROW
                        } else {
                            firstDay = false
                            val calendar = DateUtils.calendarOf(row.history!!.date)
                            if (calendar.weekdayName == WeekDays.items[6])
                                dayRow.type = HistoryType.FIRST_DAY_OF_MONTH_HOLIDAY
                            else
                                dayRow.type = HistoryType.FIRST_DAY_OF_MONTH

                        }
                        dayRow.date = row.history!!.date
                        prevDay = day
                        items.add(i, dayRow)
                        // Steps over the inserted header, which pushed the current row to i + 1;
                        // with the step at the loop's end, i lands past both. Example: days [5, 5,
                        // 6] become [H, 5, 5, H, 6], visiting i = 0, 2 and 3.
                        i++
                    }
                }
                i++
            }
        }
    }

    /**
     * Emits the index of the next unread row after fromIndex, wrapping to the start and checking
     * fromIndex itself last, or -1 when none is unread. Example: with unread rows at 1 and 3, size
     * 5 and fromIndex 3, index 4 is checked, then 0 and 1, giving 1. fromIndex must be below
     * items.size.
     */
    fun findNextUnreadIndex(fromIndex: Int): Observable<Int> {
        return Observable.fromCallable {
            var nextIdx = -1

            // Search forward
            for (i in (fromIndex + 1) until items!!.size) {
                val item = items!![i]
                if (item.history?.isUnread == true) {
                    nextIdx = i
                    break
                }
            }

            if (nextIdx == -1) {
                for (i in 0..fromIndex) {
                    val item = items!![i]
                    if (item.history?.isUnread == true) {
                        nextIdx = i
                        break
                    }
                }
            }

            nextIdx
        }.subscribeOn(Schedulers.computation())

    }

    fun applyStatementRange(requestBuilder: DepositStatementRequest.Builder, limit: Int, page: Int, fromDate: Long, toDate: Long): DepositStatementRequest.Builder {
        // Pages are zero-based: limit 50 and page 2 ask for rows 100 to 149.
        return requestBuilder.length(limit).offset(page * limit).fromDate(fromDate).toDate(toDate)
    }

    /**
     * Formats the first day of the stored month as year and month; syncTransactions uses this
     * label to find the month's sync transactions.
     */
    fun getMonthLabel(): String? {
        var monthLabel: String? = null
        if (year != null && month != null) {
            val calendarDate = CalendarDate()
            calendarDate.setDate(year!!, month!!, 1)
            monthLabel = DateUtils.formatTime(calendarDate.timeInMillis, TimeShowType.YEAR_AND_MONTH)
        }
        return monthLabel
    }

    /**
     * Requests one page of a deposit's statements and, when the page is full, the next one. A page
     * shorter than the limit is the last: it is stored, progress jumps to 8, and the last sync
     * time becomes the earlier of toDate and now. pageCounter is a one-element array, so every
     * recursive call shares the same page number. Example: with limit 50 and pages of 50, 50 and
     * 20 rows, progress emits 1, 2, then 8.
     */
    fun fetchStatementPage(pageCounter: IntArray, fromDate: Long, toDate: Long, builder: DepositStatementRequest.Builder, depositNumber: String, transaction: SyncTransaction, progressRelay: BehaviorSubject<Int>) {
        val limit = PreferenceStore.getConfigLimit()
        val requestBuilder = applyStatementRange(builder, limit, pageCounter[0], fromDate, toDate)
        val callback = object : ApiCallback<DepositStatementResponse>() {
            public override fun onSessionReceived(sessionId: String, response: Response<DepositStatementResponse>) {
                val responseBody = response.body()
                // A null body leaves the sync flags untouched; success paths do not clear them but
                // mark the transaction ready through persistStatements.
                if (responseBody != null) {
                    val statementBeans = responseBody.beanClients
                    if (statementBeans.size < limit) {
                        persistStatements(statementBeans, depositNumber, transaction)
                        progressRelay.onNext(8)
                        PreferenceStore.updateLastTrSyncTime(min(toDate, System.currentTimeMillis()))
                    } else {
                        persistStatements(statementBeans, depositNumber, transaction)
                        pageCounter[0]++
                        progressRelay.onNext(min(pageCounter[0], 8))
                        fetchStatementPage(pageCounter, fromDate, toDate, builder, depositNumber, transaction, progressRelay)
                        // This page's newest statement date becomes the last sync time; missing or
                        // unparseable dates count as 0.
                        val maxBean = statementBeans.maxByOrNull { it.date?.let { date -> date.toLongOrNull() } ?: 0L }
                        maxBean?.date?.let { dateStr ->
                            dateStr.toLongOrNull()?.let { maxDate ->
                                PreferenceStore.updateLastTrSyncTime(maxDate)
                            }
                        }
                    }
                }
            }

            override fun onFailed() {
                markSyncDone(transaction)
            }

            // Besides clearing the sync flags, an error message also resets the session.
            override fun onErrorMessage(message: String?) {
                AuthenticationManager.getInstance().resetSession()
                markSyncDone(transaction)
            }

            override fun onLogout() {
                markSyncDone(transaction)
            }
        }
        val service: EmailStatementService = ServiceGenerator.getInstance().createService(EmailStatementService::class.java)
        val call = service.getDepositStatement(requestBuilder.build())
        callback.executeAndHandle(call)
    }

    fun loadInitialItems() {
        val builder = TransactionSearch.RowBuilder
        val txs = TransactionRepository.getInstance().searchTransactions(filterQuery, searchText, startTime, endTime)
        items = builder.buildRows(txs)
        insertDateHeaders(items!!)
    }

    fun loadAllTransactions(progressRelay: BehaviorSubject<Int>): ArrayList<SearchItem> {
        var txs = TransactionRepository.getInstance().searchTransactions(filterQuery, searchText, startTime, endTime)
        // The casts require ArrayLists from the repository; the second query builds rows from the
        // repository state left after the batch step.
        TransactionUtil.sendTransactionsBatch(txs as ArrayList<TransactionHistory>, progressRelay)
        txs = TransactionRepository.getInstance().searchTransactions(filterQuery, searchText, startTime, endTime)
        items = TransactionSearch.RowBuilder.buildRows(txs as ArrayList<TransactionHistory>)
        insertDateHeaders(items!!)
        return items!!
    }

    fun loadItemsAsync(progressRelay: BehaviorSubject<Int>): Observable<ArrayList<SearchItem>> {
        return Observable.fromCallable {
            loadAllTransactions(progressRelay) }.subscribeOn(Schedulers.io())
    }

    /**
     * The new text and filter are stored at once, before any subscription, so later loads use
     * them; the query runs on the computation scheduler only when subscribed.
     */
    fun searchTransactions(searchText: String, filterQuery: String): Observable<ArrayList<SearchItem>> {
        this.searchText = searchText
        this.filterQuery = filterQuery
        return Observable.fromCallable {
            val builder = TransactionSearch.RowBuilder
            val txs = TransactionRepository.getInstance().searchTransactions(filterQuery, searchText, startTime, endTime)
            items = builder.buildRows(txs)
            insertDateHeaders(items!!)
            items!!
        }.subscribeOn(Schedulers.computation())
    }

    fun markSyncDone(syncTransaction: SyncTransaction) {
        syncTransaction.setSyncFlag(false)
        syncTransaction.setSyncStarted(false)
        syncTransaction.save()
    }

    fun syncTransactions(authenticatedBuilder: BaseRequest.Builder, progressRelay: BehaviorSubject<Int>): ArrayList<SearchItem> {
        val transactions = TransactionRepository.getInstance().getSyncTransactionsForMonth(getMonthLabel())
        // Each pending transaction is marked started and saved before its pages are requested,
        // with its own counter from 0. Transactions with an empty deposit number are skipped, and
        // fromDate and toDate must be non-null.
        for (transaction in transactions) {
            val depositNumber = transaction.depositNumber
            if (TextUtils.isEmpty(depositNumber)) {
                continue
            }

            val builder = DepositStatementRequest.Builder(authenticatedBuilder)
                    .depositNumber(depositNumber!!)
            transaction.setSyncStarted(true)
            transaction.save()

            val counter = intArrayOf(0)

            fetchStatementPage(
                    counter,
                    transaction.fromDate!!,
                    transaction.toDate!!,
                    builder,
                    depositNumber!!,
                    transaction,
                    progressRelay)
        }
        return loadAllTransactions(progressRelay)
    }

    fun persistStatements(list: List<StatementBeanClient>, depositNumber: String, transaction: SyncTransaction) {
        for (bean in list) {
            // A bean that fails to convert is logged and skipped so the rest still get stored, and
            // the transaction is marked ready even if some fail.
            try {
                TransactionUtil.fromStatementBean(bean, depositNumber).completed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        TransactionRepository.getInstance().markSyncTransactionReady(transaction.id)
    }

    fun syncAndLoadAsync(validAuthenticatedBuilder: BaseRequest.Builder, progressRelay: BehaviorSubject<Int>): Observable<ArrayList<SearchItem>> {
        return Observable.fromCallable {
            syncTransactions(
                    validAuthenticatedBuilder,
                    progressRelay
            )
        }.subscribeOn(Schedulers.io())
    }

}
