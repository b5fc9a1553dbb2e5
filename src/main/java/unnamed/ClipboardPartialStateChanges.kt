package unnamed

/**
 * One change to the clipboard state, each carrying the clipboard result it came from.
 */
sealed class ClipboardPartialStateChanges {
    data class ClipboardFound(val watchClipboardResult: WatchClipboardResult) : ClipboardPartialStateChanges()
    data class ClipboardChanged(val watchClipboardResult: WatchClipboardResult) : ClipboardPartialStateChanges()
    data class ClipboardCleared(val watchClipboardResult: WatchClipboardResult) : ClipboardPartialStateChanges()
}
