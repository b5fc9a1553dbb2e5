package unnamed

import com.lannedor.mbank.fragment.SingleMonthHistoryFragment
import io.reactivex.Observable

/**
 * The data of the history's month pager that TransactionHistoryPresenter folds into a ResultFilter:
 * its months and their pages, the page to show for a position or a transaction, and new months.
 */
interface TransactionFeedLoader {
    fun getMonthsUntilSelected(): ArrayList<MonthItem>
    fun getPagedFragutils(): ArrayList<SingleMonthHistoryFragment>
    fun loadPage(position: Int): Observable<Int>
    fun loadMonths(): Observable<ArrayList<MonthItem>>
    fun refresh(): Observable<Int>
    fun findTransactionPosition(transactionId: Long): Observable<Int>
}
