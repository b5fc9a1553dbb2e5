/*
 * Supplies the view's item-selection events as Int and String pairs for selectItemAsync.
 */
package unnamed

import io.reactivex.Observable

object PairQuery : BasePresenter.EventSource<DestinationBasedView, Pair<Int, String>> {
    override fun bind(it: DestinationBasedView): Observable<Pair<Int, String>> {
        return it.itemSelectedIntent()
    }
}
