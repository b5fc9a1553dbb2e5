/*
 * MVI view contract that exposes card-list, loading and owner-intent streams and renders a
 * ClipboardViewState.
 */
package unnamed

import io.reactivex.Observable

interface IntentOwnerViewModel : MviView {
    fun observeCardList(): Observable<NavDestination>
    fun observeLoading(): Observable<Boolean>
    fun render(state: ClipboardViewState)
    fun getOwnerIntent(): Observable<Boolean>
}
