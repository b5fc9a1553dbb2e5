/*
 * Closed set of clipboard events, each wrapping one WatchClipboardResult, so a when over them
 * needs no else branch.
 */
package unnamed

sealed interface ClipboardWatchEvent {
    class ClipboardFound(val watchClipboardResult: WatchClipboardResult) : ClipboardWatchEvent
    class ClipboardChanged(val watchClipboardResult: WatchClipboardResult) : ClipboardWatchEvent
    class ClipboardCleared(val watchClipboardResult: WatchClipboardResult) : ClipboardWatchEvent
}
