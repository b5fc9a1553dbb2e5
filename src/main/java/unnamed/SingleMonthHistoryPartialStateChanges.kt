package unnamed

/**
 * One change to a month page of the history: nothing new, a load started, rows loaded, the row to
 * scroll to, or the loader's progress.
 */
sealed class SingleMonthHistoryPartialStateChanges {
    class Empty : SingleMonthHistoryPartialStateChanges()
    class Idle : SingleMonthHistoryPartialStateChanges()
    class Loaded(val items: ArrayList<SearchItem>) : SingleMonthHistoryPartialStateChanges()
    class Progress(val count: Int) : SingleMonthHistoryPartialStateChanges()
    class Position(val index: Int) : SingleMonthHistoryPartialStateChanges()
}
