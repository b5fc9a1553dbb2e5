/*
 * Wraps each clipboard account result as ClipboardFound; the reducer compares its text to the
 * last.
 */
package unnamed

import io.reactivex.functions.Function

object ClipboardTransferMapper : Function<WatchClipboardResult, ClipboardPartialStateChanges.ClipboardFound> {
    override fun apply(result: WatchClipboardResult) =
        ClipboardPartialStateChanges.ClipboardFound(result)
}
