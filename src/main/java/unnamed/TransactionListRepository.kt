/*
 * Turns paged history loads into ListState streams: load requests page 1 after emitting Loading,
 * loadMore a given page after Empty, and a failure ends either stream with an error state.
 */
package unnamed

import io.reactivex.Observable

object TransactionListRepository {

    fun load(id:Long?): Observable<ListState> = TransactionRepository.getInstance()
        .loadHistoryObservable(id,1)
        .map(LoadSuccessMapper)
        .startWith(ListState.Loading)
        .onErrorReturn(LoadErrorMapper)


    fun loadMore(id:Long?,page: Int): Observable<ListState> = TransactionRepository.getInstance()
        .loadHistoryObservable(id,page)
        .map(LoadMoreSuccessMapper)
        .startWith(ListState.Empty)
        .onErrorReturn(LoadMoreErrorMapper)


}
