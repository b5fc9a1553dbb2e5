package unnamed

/**
 * What a month page of the history shows: its rows, whether they are loading, the row to scroll to
 * (-1 for none) and how far the loader has got.
 */
class SingleMonthHistoryViewState(builder: Builder) {
    val items: ArrayList<SearchItem>? = builder.items
    val loading: Boolean = builder.loading
    val focusIndex: Int = builder.focusIndex
    val progress: Int = builder.progress

    class Builder {
        var items: ArrayList<SearchItem>? = null
        var loading: Boolean = false
        var focusIndex: Int = -1
        var progress: Int = 0

        fun items(items: ArrayList<SearchItem>?) = apply { this.items = items }
        fun loading(loading: Boolean) = apply { this.loading = loading }
        fun focusIndex(focusIndex: Int) = apply { this.focusIndex = focusIndex }
        fun progress(progress: Int) = apply { this.progress = progress }
        fun build() = SingleMonthHistoryViewState(this)
    }
}
