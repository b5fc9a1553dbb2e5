package unnamed

/**
 * One change to the history's month pager: the page to show (-1 keeps the shown one), a refresh, or
 * a new list of months.
 */
sealed class TransactionHistoryPartialStateChanges {
    class YearFilter(private val position: Int) : TransactionHistoryPartialStateChanges() {
        fun getFilterTitle(): Int = position
    }

    class NoFilter : TransactionHistoryPartialStateChanges()

    class MonthFilter(private val months: ArrayList<MonthItem>) : TransactionHistoryPartialStateChanges() {
        fun getFilterTitle(): ArrayList<MonthItem> = months
    }
}
