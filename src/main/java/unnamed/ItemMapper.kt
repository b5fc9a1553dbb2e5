/*
 * Wraps each clipboard result in a ClipboardAction, whose type and text the reducer copies into
 * the selected details.
 */
package unnamed

import io.reactivex.functions.Function

object ItemMapper : Function<WatchClipboardResult, DestinationBasedPartialStateChanges.ClipboardAction> {
    override fun apply(it: WatchClipboardResult): DestinationBasedPartialStateChanges.ClipboardAction {
        return DestinationBasedPartialStateChanges.ClipboardAction(it)
    }
}
