package unnamed

import com.lannedor.mbank.transaction.history.chips.SearchSelection
import io.reactivex.Observable

/**
 * The search behind the history search screen (AllHistoryFragment): every stored transaction,
 * narrowed by the search text, the chips and the type filter, through TransactionSearch as the
 * newer search screen does.
 */
class AllHistoryInteractor {
    private val search = TransactionSearch(null, null)

    val rows: ArrayList<SearchItem>?
        get() = search.rows

    fun searchByText(searchText: String): Observable<ArrayList<SearchItem>> = search.searchByText(searchText)

    fun addSelection(selection: SearchSelection): Observable<Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>> =
        search.addSelection(selection)

    fun removeSelection(selection: SearchSelection): Observable<Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>> =
        search.removeSelection(selection)

    /**
     * The checked types become the transaction-type filter. The statuses narrow nothing:
     * TransactionSearch has no status filter.
     */
    fun applyFilter(query: FilterQuery): Observable<Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>> =
        search.applyFilter(SelectionFilterState(LinkedHashMap(query.typeSelections.associateWith { true }), LinkedHashMap(), LinkedHashMap()))
}
