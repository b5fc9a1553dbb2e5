package unnamed

import com.lannedor.mbank.transaction.history.chips.SearchSelection
import io.reactivex.Observable

/**
 * The transaction search screen: its search text, filter and chip streams, and each new result.
 */
interface AllTransactionHistoryView : MviView {
    val searchTextStream: Observable<String>
    val filterQueryStream: Observable<SelectionFilterState>
    val chipsAddStream: Observable<SearchSelection>
    val chipsRemoveStream: Observable<SearchSelection>
    fun onStateChanged(searchFilter: SearchFilter)
}
