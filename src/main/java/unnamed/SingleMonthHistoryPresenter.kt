/*
 * Turns the view model's search, loading, count and request events into
 * SingleMonthHistoryViewState values for the view. bindIntents builds one stream of partial
 * changes for each event source, each backed by the DepositStatementLoader, and merges them. It
 * folds them on the main thread with viewStateReducer, starting from the loader's current items.
 * progressRelay is handed to the loader's loading and request calls and is also read back as
 * Position changes. Errors from most streams become Empty, which the reducer leaves unhandled, so
 * the previous state stays.
 */
package unnamed

import io.reactivex.subjects.BehaviorSubject
import android.util.Pair
import com.lannedor.mbank.network.BaseModel.BaseRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import kotlin.math.max

class SingleMonthHistoryPresenter(private val feedLoader: DepositStatementLoader) :
    BasePresenter<TransferViewModel, SingleMonthHistoryViewState>() {
    /**
     * A BehaviorSubject, so a new subscriber first gets the latest value. It is shared between the
     * loader calls and the progress stream.
     */
    private val progressRelay = BehaviorSubject.create<Int>()

    override fun bindIntents() {
        // Uses flatMap, so each new query starts its own search, and results from an earlier query
        // can still arrive and be reduced after those of a later one.
        val searchChanges: Observable<SingleMonthHistoryPartialStateChanges> = intent(SearchQuerySelector)
            .flatMap { searchTextAndFilterQuery ->
                feedLoader.searchTransactions(
                    searchTextAndFilterQuery.first,
                    searchTextAndFilterQuery.second
                )
                    .map<SingleMonthHistoryPartialStateChanges>(ItemsToLoadedStateMapper)
                    .onErrorReturn(ErrorToViewStateMapper)
            }

        // Each loading event first emits Idle, which sets loading to true and resets progress and
        // focus. The loaded items then follow as a Loaded change.
        val loadingChanges: Observable<SingleMonthHistoryPartialStateChanges> = intent(IsLoadingSelector)
            .flatMap { feedLoader.loadItemsAsync(progressRelay)
                .map(ItemsToViewStateMapper)
                .onErrorReturn(ErrorToViewStateMapper)
                .startWith(SingleMonthHistoryPartialStateChanges.Idle())
            }

        // Each count from the view model asks the loader for the next unread index, which becomes
        // a Progress change and so sets focusIndex.
        val indexChanges: Observable<SingleMonthHistoryPartialStateChanges> = intent(ProgressSelector)
            .flatMap { index -> feedLoader.findNextUnreadIndex(index)
                .map(IndexToFocusChangeMapper) }

        // Has the same Idle-then-Loaded shape as loadingChanges, but it is driven by a request
        // builder that is passed to syncAndLoadAsync together with progressRelay.
        val requestChanges: Observable<SingleMonthHistoryPartialStateChanges> = intent(RequestSelector)
            .flatMap { request -> feedLoader.syncAndLoadAsync(request, progressRelay)
                .map(ListToViewStateMapper)
                .onErrorReturn(ErrorToViewStateFailureMapper)
                .startWith(SingleMonthHistoryPartialStateChanges.Idle()) }

        // Reads progressRelay directly and ignores the model passed to bind. After an error this
        // stream emits Empty and then ends.
        val progressChanges = intent(object : EventSource<TransferViewModel, Int> {
            override fun bind(model: TransferViewModel): Observable<Int> {
                return progressRelay
            }
        })
            .map(ProgressToViewStateMapper)
            .onErrorReturn(ErrorToFailureStateMapper)

        val search = Observable.merge(searchChanges, loadingChanges, indexChanges, requestChanges)
        // The combined stream is moved to the main thread here, so the reducer and
        // distinctUntilChanged run there.
        val changes = Observable.merge(search, progressChanges)
            .observeOn(AndroidSchedulers.mainThread())
        // The seed state holds only the loader's items as read at bind time, and every other field
        // keeps the Builder defaults.
        val view = SingleMonthHistoryViewState.Builder()
            .items(feedLoader.items)
            .build()
        // scan emits the seed first and then one state per change. distinctUntilChanged drops a
        // state equal to the one before it, such as the unchanged previous state returned for
        // Empty.
        val states: Observable<SingleMonthHistoryViewState> = changes
            .scan(view, object : BiFunction<SingleMonthHistoryViewState, SingleMonthHistoryPartialStateChanges, SingleMonthHistoryViewState> {
                override fun apply(previous: SingleMonthHistoryViewState, action: SingleMonthHistoryPartialStateChanges): SingleMonthHistoryViewState {
                    return viewStateReducer(previous, action)
                }
            }
            )
            .distinctUntilChanged()

        // Each new state is handed to the model through setCallback.
        subscribeViewState(states, object : ActionCallback<TransferViewModel, SingleMonthHistoryViewState> {
            override fun accept(model: TransferViewModel, viewState: SingleMonthHistoryViewState) {
                model.setCallback(viewState)
            }
        })
    }

    /**
     * Copies every field of previous into a builder, then overrides only the fields that this kind
     * of change concerns. Any other change type, Empty included, returns previous itself.
     */
    private fun viewStateReducer(previous: SingleMonthHistoryViewState, changes: SingleMonthHistoryPartialStateChanges): SingleMonthHistoryViewState {
        val builder = SingleMonthHistoryViewState.Builder()
            .items(previous.items)
            .loading(previous.loading)
            .focusIndex(previous.focusIndex)
            .progress(previous.progress)
        var newState = previous
        // Loaded replaces the items, ends loading and clears focus to -1, and progress is kept.
        if (changes is SingleMonthHistoryPartialStateChanges.Loaded) {
            newState = builder.items(changes.items)
                .loading(false)
                .focusIndex(-1)
                .build()

        } else if (changes is SingleMonthHistoryPartialStateChanges.Idle) {
            // Idle marks the start of a load: loading becomes true, progress goes back to 0 and
            // focus is cleared.
            newState = builder.focusIndex(-1)
                .loading(true)
                .progress(0)
                .build()
        } else if (changes is SingleMonthHistoryPartialStateChanges.Progress) {
            // The count carried by Progress becomes the focus index.
            newState = builder.focusIndex(changes.count)
                .build()
        } else if (changes is SingleMonthHistoryPartialStateChanges.Position) {
            // Progress only grows. With a stored progress of 5, Position(3) keeps 5 and
            // Position(8) sets 8. newState is still previous here, so the comparison is against
            // the old value.
            newState = builder.progress(max(changes.index, newState.progress))
                .build()
        }
        return newState
    }

    /**
     * Each selector adapts one TransferViewModel observable for intent(). This one starts a load
     * on every emitted Boolean, whatever its value.
     */
    object IsLoadingSelector : EventSource<TransferViewModel, Boolean> {
        override fun bind(it: TransferViewModel): Observable<Boolean> {
            return it.observeLoading()
        }
    }

    object ItemsToViewStateMapper : Function<ArrayList<SearchItem>, SingleMonthHistoryPartialStateChanges> {
        override fun apply(items: ArrayList<SearchItem>): SingleMonthHistoryPartialStateChanges {
            return SingleMonthHistoryPartialStateChanges.Loaded(items)
        }
    }

    /**
     * Any error becomes Empty, which leaves the reduced state unchanged.
     */
    object ErrorToViewStateMapper : Function<Throwable, SingleMonthHistoryPartialStateChanges> {
        override fun apply(it: Throwable): SingleMonthHistoryPartialStateChanges {
            return SingleMonthHistoryPartialStateChanges.Empty()
        }
    }
    object ProgressToViewStateMapper : Function<Int, SingleMonthHistoryPartialStateChanges> {
        override fun apply(it: Int): SingleMonthHistoryPartialStateChanges {
            return SingleMonthHistoryPartialStateChanges.Position(it)
        }
    }
    object ErrorToFailureStateMapper : Function<Throwable, SingleMonthHistoryPartialStateChanges> {
        override fun apply(it: Throwable): SingleMonthHistoryPartialStateChanges {
            return SingleMonthHistoryPartialStateChanges.Empty()
        }
    }

    /**
     * Emits pairs whose first and second values become the two arguments of searchTransactions.
     */
    object SearchQuerySelector : EventSource<TransferViewModel, Pair<String, String>> {
        override fun bind(model: TransferViewModel): Observable<Pair<String, String>> {
            return model.observeCredentials()
        }
    }

    /**
     * This mapper is typed to Loaded rather than to the base type, which is why map in
     * searchChanges is given an explicit type argument.
     */
    object ItemsToLoadedStateMapper : Function<ArrayList<SearchItem>, SingleMonthHistoryPartialStateChanges.Loaded> {
        override fun apply(items: ArrayList<SearchItem>): SingleMonthHistoryPartialStateChanges.Loaded {
            return SingleMonthHistoryPartialStateChanges.Loaded(items)
        }
    }

    object RequestSelector : EventSource<TransferViewModel, BaseRequest.Builder> {
        override fun bind(model: TransferViewModel): Observable<BaseRequest.Builder> {
            return model.observeRequest()
        }
    }

    object ListToViewStateMapper : Function<ArrayList<SearchItem>, SingleMonthHistoryPartialStateChanges> {
        override fun apply(list: ArrayList<SearchItem>): SingleMonthHistoryPartialStateChanges {
            return SingleMonthHistoryPartialStateChanges.Loaded(list)
        }
    }

    object ErrorToViewStateFailureMapper : Function<Throwable, SingleMonthHistoryPartialStateChanges> {
        override fun apply(it: Throwable): SingleMonthHistoryPartialStateChanges {
            return SingleMonthHistoryPartialStateChanges.Empty()
        }
    }

    /**
     * Emits the counts that are passed to findNextUnreadIndex.
     */
    object ProgressSelector : EventSource<TransferViewModel, Int> {
        override fun bind(it: TransferViewModel): Observable<Int> {
            return it.observeCount()
        }
    }

    object IndexToFocusChangeMapper : Function<Int, SingleMonthHistoryPartialStateChanges> {
        override fun apply(index: Int): SingleMonthHistoryPartialStateChanges {
            return SingleMonthHistoryPartialStateChanges.Progress(index)
        }
    }
}
