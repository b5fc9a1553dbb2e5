/*
 * A closed set of list-screen states. Singleton objects stand for states that carry nothing, and
 * data classes carry transactions, an error or a fired flag. Because the class is sealed, a when
 * over it can be exhaustive.
 */
package unnamed

sealed class ListState {
    object Loading : ListState()
    object LoadMoreState : ListState()
    object Empty : ListState()
    object Retry : ListState()
    object Refreshing : ListState()
    object Idle : ListState()
    object Done : ListState()
    object Stopped : ListState()
    object Resumed : ListState()

    data class DataState(val transactions: List<ContactHistoryStateObject>) : ListState()
    data class LoadMoreDataState(var transactions: List<ContactHistoryStateObject>) : ListState()
    data class ErrorState(val error: Throwable): ListState()
    data class LoadMoreErrorState(val error: Throwable): ListState()
    data class OnPauseState(val fired: Boolean): ListState()

}
