/*
 * Sealed choice of date filter: none, one year, or a list of months.
 */
package unnamed

sealed interface DateFilter {
    class NoFilter : DateFilter

    class YearFilter(val year: Int) : DateFilter
    class MonthFilter(val months: ArrayList<MonthItem>) : DateFilter
}
