/*
 * Wraps a page fetched by TransactionListRepository.loadMore in ListState.LoadMoreDataState.
 */
package unnamed

import io.reactivex.functions.Function

object LoadMoreSuccessMapper : Function<List<ContactHistoryStateObject>, ListState> {
    override fun apply(transactions: List<ContactHistoryStateObject>) =
        ListState.LoadMoreDataState(transactions)
}
