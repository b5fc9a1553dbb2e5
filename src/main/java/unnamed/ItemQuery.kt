/*
 * Supplies the view's clipboard intent stream, whose results ItemMapper wraps as ClipboardAction.
 */
package unnamed

import io.reactivex.Observable

object ItemQuery : BasePresenter.EventSource<DestinationBasedView, WatchClipboardResult> {
    override fun bind(it: DestinationBasedView): Observable<WatchClipboardResult> {
        return it.clipboardIntent()
    }
}
