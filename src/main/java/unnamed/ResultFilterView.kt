/*
 * View contract that exposes action and load event streams and takes ResultFilter state through
 * showState.
 */
package unnamed

import io.reactivex.Observable

interface ResultFilterView : MviView {
    fun observeTransferAction(): Observable<Boolean>
    fun observeMoreActionCount(): Observable<Int>
    fun showState(resultFilter:ResultFilter)
    fun observeChargeAction(): Observable<Boolean>
    fun observeFirstLoad(): Observable<Long>
}
