package unnamed

import java.util.ArrayList

/**
 * Closed set of screen states: loaded items, progress count, idle, empty or a position index.
 */
sealed interface ViewState {
    class Loaded(val items: ArrayList<SearchItem>) : ViewState
    class Progress(val count: Int) : ViewState
    class Idle : ViewState
    class Empty : ViewState
    class Position(val index: Int) : ViewState
}
