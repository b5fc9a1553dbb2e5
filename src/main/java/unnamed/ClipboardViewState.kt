package unnamed

/**
 * The clipboard banner's state: the last clipboard result and whether it was resolved to an
 * account.
 */
data class ClipboardViewState(val watchResult: WatchClipboardResult?, val isFound: Boolean) {

    class ClipboardViewStateBuilder {
        var watchResult: WatchClipboardResult? = null
        var isFound = false

        fun build() = ClipboardViewState(watchResult, isFound)
    }
}
