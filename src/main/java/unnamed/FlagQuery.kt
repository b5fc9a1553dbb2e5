/*
 * Exposes the view's reset intent as the stream that FlagMapper turns into ResetAction.
 */
package unnamed

import io.reactivex.Observable

object FlagQuery : BasePresenter.EventSource<DestinationBasedView, Boolean> {
    override fun bind(it: DestinationBasedView): Observable<Boolean> {
        return it.resetIntent()
    }
}
