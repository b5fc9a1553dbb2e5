/*
 * Wraps each resolved-account result in ClipboardChanged, which the reducer marks as found.
 */
package unnamed

import io.reactivex.functions.Function

object ClipboardResultMapper : Function<WatchClipboardResult, ClipboardPartialStateChanges.ClipboardChanged> {
    override fun apply(result: WatchClipboardResult) =
        ClipboardPartialStateChanges.ClipboardChanged(result)
}
