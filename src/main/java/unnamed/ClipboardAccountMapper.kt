/*
 * Turns each WatchClipboardResult into a ClipboardCleared partial change for ClipboardPresenter's
 * reducer.
 */
package unnamed

import io.reactivex.functions.Function

object ClipboardAccountMapper : Function<WatchClipboardResult, ClipboardPartialStateChanges.ClipboardCleared> {
    override fun apply(result: WatchClipboardResult) =
        ClipboardPartialStateChanges.ClipboardCleared(result)
}
