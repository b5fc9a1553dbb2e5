package unnamed

import io.reactivex.functions.Function

/**
 * Wraps the first page's transactions as a DataState.
 */
object LoadSuccessMapper : Function<List<ContactHistoryState>, ListState> {
    override fun apply(transactions: List<ContactHistoryState>) =
        ListState.DataState(transactions)
}
