/*
 * Wraps the first page fetched by TransactionListRepository.load in ListState.DataState.
 */
package unnamed

import io.reactivex.functions.Function

object LoadSuccessMapper : Function<List<ContactHistoryStateObject>, ListState> {
    override fun apply(transactions: List<ContactHistoryStateObject>) =
        ListState.DataState(transactions)
}
