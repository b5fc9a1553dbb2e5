/*
 * Runs the clipboard screen as a reducer loop: each of three view intents switches to a
 * CopiedAccountResolver stream, whose results are mapped to partial changes, merged and observed
 * on the Android main thread, folded into ClipboardViewState and rendered by ClipboardRenderer.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ClipboardPresenter(private val feedLoader: CopiedAccountResolver) :
        BasePresenter<IntentOwnerViewModel, ClipboardViewState>() {

    override fun bindIntents() {
        // flatMap keeps earlier resolver streams subscribed, so repeated intents add streams
        // instead of replacing them.
        val intents = Observable.merge(intent(ClipboardBalanceSelector).flatMap {
            feedLoader.observeClipboardAccount(it).map(ClipboardTransferMapper)
        }, intent(ClipboardOwnerIntentSelector).flatMap {
            feedLoader.observeResolvedAccount().map(ClipboardResultMapper)
        }, intent(ClipboardFlagSelector).flatMap {
            feedLoader.observeCachedResult().map(ClipboardAccountMapper)
        })
                .observeOn(AndroidSchedulers.mainThread())

        val initialState = ClipboardViewState.ClipboardViewStateBuilder().build()
        // scan emits the empty initial state first; distinctUntilChanged then skips states equal
        // to the previous one.
        val viewStates = intents.scan(initialState, ::viewStateReducer).distinctUntilChanged()
        subscribeViewState(viewStates, ClipboardRenderer)
    }

    /**
     * Copies watchResult and isFound forward, so each branch overwrites only what its change
     * carries.
     */
    private fun viewStateReducer(previousState: ClipboardViewState, changes: ClipboardPartialStateChanges): ClipboardViewState {
        val builder = ClipboardViewState.ClipboardViewStateBuilder()
        builder.watchResult = previousState.watchResult
        builder.isFound = previousState.isFound
        return when (changes) {
            is ClipboardPartialStateChanges.ClipboardFound -> {
                // a different clipboard text resets the found flag
                if (builder.watchResult?.text != changes.watchClipboardResult.text) {
                    builder.isFound = false
                }

                builder.watchResult = changes.watchClipboardResult
                builder.build()
            }
            is ClipboardPartialStateChanges.ClipboardChanged -> {
                builder.watchResult = changes.watchClipboardResult
                // Example: after ClipboardChanged sets isFound true, a ClipboardFound with
                // identical text keeps it true.
                builder.isFound = true
                builder.build()
            }
            is ClipboardPartialStateChanges.ClipboardCleared -> {
                builder.watchResult = changes.watchClipboardResult
                builder.build()
            }
            else -> builder.build()
        }
    }
}
