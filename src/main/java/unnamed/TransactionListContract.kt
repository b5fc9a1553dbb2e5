/*
 * MVI view contract exposing streams for loading, empty, error, refreshing, filter and general
 * state, plus a listener setter.
 */
package unnamed

import io.reactivex.Observable

interface TransactionListContract : MviView {
    fun isLoading(): Observable<Boolean>

    fun isEmpty(): Observable<Boolean>

    fun hasError(): Observable<Boolean>

    fun isRefreshing(): Observable<Boolean>

    fun getFilters(): Observable<SelectionFilterState>

    fun getState(): Observable<Any>

    fun setListener(listener: PieChartConfig)
}
