/*
 * Builds pie chart slices from one month's transactions, showing either expenses or income,
 * grouped by category name or else by transaction type. Construction loads the month and builds
 * the first expense slices. Later calls move to another month, replace the account and type
 * filter, or switch between income and expense. Two lists are shared state: loadTransactions
 * refills transactions, and each slice builder clears entries and refills it from transactions
 * through addToSlice. The observe and month methods return lazy one-item observables, so loading
 * and building run only on subscription.
 */
package unnamed

import com.lannedor.mbank.common.TransactionTypeManager
import io.reactivex.android.schedulers.AndroidSchedulers
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.transaction.history.chips.SearchSelection
import com.lannedor.mbank.util.transaction.TransactionUtil
import com.github.mikephil.charting.data.PieEntry
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue

class MonthlyPieViewModel(year: Int, month: Int) {

    var year: Int?
    var month: Int?
    var transactions: ArrayList<TransactionHistory>? = null
    var entries: ArrayList<PieEntry>? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var loaded: Boolean = false
    var income: Boolean = false
    var filter: SelectionFilterState
    var groupSmall: Boolean = false
    lateinit var title: String
    /**
     * Property initialisers and init blocks run in declaration order, so this must stay above
     * init, which reaches it through initialize, addToSlice and buildLabel.
     */
    private val notSetLabel: String = MBankApplication.appContext.getString(R.string.not_set)

    /**
     * Orders entries by value in descending order. The casts throw if T is not PieEntry.
     */
    class DescendingSliceComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as PieEntry).value, (o1 as PieEntry).value)
        }
    }

    /**
     * Order matters: filter must be set before loadTransactions, and transactions must be filled
     * before initialize creates entries and builds the first expense slices.
     */
    init {
        this.year = year
        this.month = month
        this.filter = SelectionFilterState(LinkedHashMap(), LinkedHashMap(), LinkedHashMap())
        loadTransactions(year, month, this.filter)
        initialize()
    }

    /**
     * Categorised transactions use their category name, and all others get their type name, so
     * uncategorised transactions of one type share a slice.
     */
    fun labelFor(transactionHistory: TransactionHistory, searchSelection: SearchSelection): String {
        if (searchSelection.type == SearchSelection.Type.Category) {
            return searchSelection.name
        } else {
            return buildLabel(transactionHistory)
        }
    }

    /**
     * Swaps the arguments to compareValues so that larger values sort first; each element is cast
     * to PieEntry.
     */
    class DescendingValueComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as PieEntry).value, (o1 as PieEntry).value)
        }
    }

    /**
     * The month step runs inside the callable, so it happens once per subscription; month 1 wraps
     * to month 12 of the previous year. With no subscribeOn, loading runs on the subscribing
     * thread, and the slices follow whichever side, income or expense, was last chosen.
     */
    fun loadPreviousMonth(): Observable<ArrayList<PieEntry>> {
        return Observable.fromCallable {
            if (month == 1) {
                year = year!! - 1
                month = 12
            } else {
                month = month!! - 1
            }
            loadTransactions(year!!, month!!, filter)
            if (income) {
                buildIncomeSlices(groupSmall)
            } else {
                buildExpenseSlices(groupSmall)
            }
        }
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(100, TimeUnit.MILLISECONDS)
    }

    fun buildLabel(tx: TransactionHistory): String {
        return notSetLabel + " (" + TransactionTypeManager.getInstance().getTransactionName(tx.typeId) + ")"
    }

    /**
     * The new filter is stored only when the observable is subscribed, and then the current month
     * is reloaded with it.
     */
    fun applyFilter(filter: SelectionFilterState): Observable<ArrayList<PieEntry>> {
        return Observable.fromCallable {
            this.filter = filter
            loadTransactions(year!!, month!!, this.filter)
            if (income) {
                buildIncomeSlices(groupSmall)
            } else {
                buildExpenseSlices(groupSmall)
            }
        }
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(100, TimeUnit.MILLISECONDS)
    }

    /**
     * Sets title, startTime at the start of the month's first day and endTime at the start of the
     * next month's first day; month 12 of year Y ends at month 1 of year Y+1.
     */
    fun loadTransactions(year: Int, month: Int, filter: SelectionFilterState) {
        val startDate = CalendarDate()
        startDate.setDate(year, month, 1)
        title = startDate.monthName().toString() + " " + startDate.yearText().toString()

        val firstDay = CalendarDate()
        firstDay.setDate(year, month, 1)

        val nextMonth = CalendarDate()
        if (month < 12) {
            nextMonth.setDate(year, month + 1, 1)
        } else {
            nextMonth.setDate(year + 1, 1, 1)
        }

        startTime = DateUtils.toDayStartMillis(firstDay)
        endTime = DateUtils.toDayStartMillis(nextMonth)

        if (transactions == null) {
            transactions = ArrayList()
        } else {
            transactions!!.clear()
        }

        // For each account marked true, rows are fetched once per type marked true. If no account
        // is marked true, the whole month loads unfiltered; if accounts are marked but no type is,
        // the list stays empty.
        if (!filter.accountSelectionList.isNullOrEmpty()) {
            var validFilter = false
            for (account in filter.accountSelectionList.entries) {
                val ac = account.key
                if (account.value) {
                    for (type in filter.typeMap.entries) {
                        val txType = type.key
                        if (type.value == true) {
                            transactions!!.addAll(TransactionRepository.getInstance().getFilteredTransactions(startTime!!, endTime!!, ac.pan, ac.depositNumber, txType))
                        }
                    }
                    validFilter = true
                }
            }

            if (!validFilter || filter.accountSelectionList.size == 0) {
                transactions!!.addAll(TransactionRepository.getInstance().getTransactionsBetween(startTime!!, endTime!!))
            }
        } else {
            transactions!!.addAll(TransactionRepository.getInstance().getTransactionsBetween(startTime!!, endTime!!))
        }
    }

    /**
     * Stores the expense side and the grouping choice so that later month moves and filter changes
     * rebuild the same view.
     */
    fun observeExpenses(groupSmall: Boolean = this.groupSmall): Observable<ArrayList<PieEntry>> {
        income = false
        this.groupSmall = groupSmall
        return Observable.fromCallable { buildExpenseSlices(groupSmall) }
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(100, TimeUnit.MILLISECONDS)
    }

    fun buildExpenseSlices(groupSmall: Boolean = false): ArrayList<PieEntry> {
        // entries must already exist, which initialize ensures. With no transactions, a new empty
        // list is returned instead of entries.
        entries!!.clear()

        if (transactions == null || transactions!!.isEmpty()) {
            return ArrayList()
        }

        try {
            for (tx in transactions!!) {
                // only add "expenses"
                if (tx.amount < 0) {
                    addToSlice(tx)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // The descending sort puts the smallest slices last, and the merge loop below depends on
        // this because it trims from the tail.
        if (entries!!.size > 1) {
            entries!!.sortWith(DescendingValueComparator())
        }

        var total = 0f
        entries!!.forEach { total += it.value }
        // When groupSmall is false, entries under 5% of the total merge into one "other" slice,
        // but only if at least two are small. Example: values 60, 30, 4, 3, 3 give 60, 30 and
        // an "other" of 10.
        if (!groupSmall) {
            var smallEntries = 0
            entries!!.forEach {
                val percent = it.value / total
                if (percent < 0.05) {
                    smallEntries++
                }
            }
            if (smallEntries > 1) {
                var count = 0f
                val others = PieEntry(0f, MBankApplication.appContext.getString(R.string.other), R.drawable.category_default)
                while (entries!!.isNotEmpty() && (entries!!.last().value / total < 0.05f)) {
                    // A slice's x starts at 0 and grows by one for each extra transaction, so x +
                    // 1 is its transaction count. For example, slices with x values 1 and 0 add 3
                    // to count.
                    count = count + entries!![entries!!.size - 1].x + 1
                    others.setY(others.y + entries!!.removeAt(entries!!.size - 1).value)
                }
                others.setX(others.x + count)
                if (others.y > 0) {
                    entries!!.add(others)
                }
            }
        }

        return entries!!
    }

    /**
     * Only sets the flag; the returned observable emits true at once and then completes.
     */
    fun observeLoaded(): Observable<Any> {
        loaded = true
        return Observable.just(true)
    }



    /**
     * Called from init after loadTransactions. Because groupSmall defaults to false, small slices
     * are merged on the first build.
     */
    fun initialize() {
        entries = ArrayList()
        buildExpenseSlices()
    }

    /**
     * Both flags are stored before delegating, so the chosen side and grouping carry over to later
     * month moves and filter changes.
     */
    fun observeSlices(groupSmall: Boolean = false, income: Boolean = this.income): Observable<ArrayList<PieEntry>> {
        this.groupSmall = groupSmall
        this.income = income
        return if (income) observeIncome(groupSmall) else observeExpenses(groupSmall)
    }

    /**
     * Counterpart of loadPreviousMonth: month 12 wraps to month 1 of the next year, once per
     * subscription.
     */
    fun nextMonth(): Observable<ArrayList<PieEntry>> {
        return Observable.fromCallable {
            if (month == 12) {
                year = year!! + 1
                month = 1
            } else {
                month = month!! + 1
            }
            loadTransactions(year!!, month!!, filter)

            if (income) {
                buildIncomeSlices(groupSmall)
            } else {
                buildExpenseSlices(groupSmall)
            }
        }
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(100, TimeUnit.MILLISECONDS)
    }

    fun buildIncomeSlices(groupSmall: Boolean): ArrayList<PieEntry> {
        // There is no early return here, but an empty transactions list still yields an empty
        // entries list, because total stays 0 and no slice is counted as small.
        entries!!.clear()
        try {
            for (tx in transactions!!) {
                // only add "income"
                if (tx.amount > 0) {
                    addToSlice(tx)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        if (entries!!.size > 1) {
            entries!!.sortWith(DescendingSliceComparator())
        }

        var total = 0f
        entries!!.forEach { total += it.value }
        if (!groupSmall) {
            var smallEntries = 0
            entries!!.forEach {
                val percent = it.value / total
                if (percent < 0.05) {
                    smallEntries++
                }
            }
            if (smallEntries > 1) {
                var count = 0f
                val others = PieEntry(0f, MBankApplication.appContext.getString(R.string.other), R.drawable.category_default)
                while (entries!!.isNotEmpty() && (entries!!.last().value / total) < 0.05f) {
                    count = count + entries!![entries!!.size - 1].x + 1
                    others.setY(others.y + entries!!.removeAt(entries!!.size - 1).value)
                }
                others.setX(others.x + count)
                if (others.y > 0) {
                    entries!!.add(others)
                }
            }
        }

        return entries!!
    }

    fun observeIncome(groupSmall: Boolean = this.groupSmall): Observable<ArrayList<PieEntry>> {
        income = true
        this.groupSmall = groupSmall
        return Observable.fromCallable { buildIncomeSlices(groupSmall) }
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(100, TimeUnit.MILLISECONDS)
    }

    /**
     * Adds the absolute amount to the slice with this label, or starts a new slice.
     * Categorised transactions are labelled by category name, others by buildLabel.
     */
    fun addToSlice(tx: TransactionHistory) {
        // This SearchSelection becomes the data object of a new slice, so only the first
        // transaction for each label supplies it.
        val searchSelection = SearchSelection()
        if (tx.category.isNullOrEmpty()) {
            searchSelection.type = SearchSelection.Type.Transaction
            searchSelection.name = tx.typeId.toString()
        } else {
            searchSelection.type = SearchSelection.Type.Category
            searchSelection.name = tx.category
            searchSelection.extraText = TransactionUtil.resolveImageUrl(tx.categoryImageId)
        }

        searchSelection.extraId = TransactionUtil.getCategoryDrawable(tx.typeId)
        val label = labelFor(tx, searchSelection)
        var found = false
        // Linear search by label. A match adds the absolute amount to y and one to x.
        for (slice in entries!!) {
            if (slice.label == label) {
                slice.setY(slice.y + tx.amount.absoluteValue)
                slice.setX(slice.x + 1)
                found = true
                break
            }
        }
        if (!found) {
            // A new slice starts with x at 0 and y at the absolute amount.
            entries!!.add(PieEntry(tx.amount.absoluteValue.toFloat(), label, searchSelection))
        }
    }
}
