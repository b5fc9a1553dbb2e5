/*
 * Turns four view input streams (search text, filter query, chip added, chip removed) into calls
 * on the TransactionSearch, then wraps each outcome in a SearchResult. It folds those results into
 * a SearchFilter view state that is pushed to the view. Each load runs on the io scheduler, and
 * any failure becomes an Empty result. The four result streams are merged onto the main thread and
 * reduced by viewStateReducer, starting from a state built from feedLoader.rows. That property
 * must be non-null when bindIntents runs.
 */
package unnamed

import com.lannedor.mbank.transaction.history.chips.SearchSelection
import com.hannesdorfmann.mosby3.mvi.MviBasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class AllTransactionHistoryPresenter(
    private val feedLoader: TransactionSearch
) : MviBasePresenter<AllTransactionHistoryView, SearchFilter>() {

    override fun bindIntents() {
        // flatMap, not switchMap, keeps every search alive, so a slow earlier search can emit
        // after a newer one and overwrite its items.
        val textResults = intent(SearchTextSource)
            .flatMap {
                feedLoader.searchByText(it)
                    .map(ItemsLoadedMapper)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(ItemsErrorMapper)
            }

        val filterQueryResults = intent(FilterQuerySource)
            .flatMap {
                feedLoader.applyFilter(it)
                    .map(FilterLoadedMapper)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(FilterErrorMapper)
            }

        val chipsSelectionResults = intent(ChipSelectionSource)
            .flatMap {
                feedLoader.addSelection(it)
                    .map(ChipsLoadedMapper)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(ChipsErrorMapper)
            }

        val chipsDeselectionResults = intent(ChipRemovalSource)
            .flatMap {
                feedLoader.removeSelection(it)
                    .map(RemovedChipsLoadedMapper)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(RemovedChipsErrorMapper)
            }

        // observeOn after the merge means the reducer and the view callback both run on the main
        // thread, whichever io thread produced the result.
        val all = Observable.merge(
            textResults,
            chipsSelectionResults,
            chipsDeselectionResults,
            filterQueryResults
        ).observeOn(AndroidSchedulers.mainThread())

        val initialState = SearchFilter.Builder().apply {
            // The !! throws NullPointerException during binding if rows is still null.
            setItems(feedLoader.rows!!)
        }.build()

        // scan emits initialState first, then one state per result. distinctUntilChanged drops a
        // state equal to the previous one, such as the oldState returned for Empty.
        val viewStates = all
            .scan(initialState, ::viewStateReducer)
            .distinctUntilChanged()

        subscribeViewState(viewStates, AllTransactionHistoryView::onStateChanged)
    }

    private fun viewStateReducer(
        oldState: SearchFilter,
        result: SearchResult
    ): SearchFilter {
        // Start from a copy of the previous state
        val builder = SearchFilter.Builder().apply {
            setItems(oldState.items)
            setSelections(oldState.selections)
            setQuery(oldState.query)
        }
        // Items replaces only the rows and keeps the chips, while ItemsAndChips replaces both; the
        // query is only ever carried over. For example, old state with 3 chips plus Items(10 rows)
        // gives 10 rows and the same 3 chips.
        return when (result) {
            is SearchResult.Items -> builder.apply {
                setItems(result.items)
            }.build()
            is SearchResult.ItemsAndChips -> builder.apply {
                setItems(result.items)
                setSelections(result.chips)
            }.build()
            else -> oldState
        }
    }

    /**
     * Each binder hands Mosby one view stream for intent(), which subscribes to it when a view
     * attaches.
     */
    object SearchTextSource : MviBasePresenter.ViewIntentBinder<AllTransactionHistoryView, String> {
        override fun bind(view: AllTransactionHistoryView): Observable<String> {
            return view.searchTextStream
        }
    }

    object ChipSelectionSource : MviBasePresenter.ViewIntentBinder<AllTransactionHistoryView, SearchSelection> {
        override fun bind(view: AllTransactionHistoryView): Observable<SearchSelection> {
            return view.chipsAddStream
        }
    }

    object ChipRemovalSource : MviBasePresenter.ViewIntentBinder<AllTransactionHistoryView, SearchSelection> {
        override fun bind(view: AllTransactionHistoryView): Observable<SearchSelection> {
            return view.chipsRemoveStream
        }
    }

    object FilterQuerySource : MviBasePresenter.ViewIntentBinder<AllTransactionHistoryView, SelectionFilterState> {
        override fun bind(view: AllTransactionHistoryView): Observable<SelectionFilterState> {
            return view.filterQueryStream
        }
    }

    object ItemsLoadedMapper : Function<ArrayList<SearchItem>, SearchResult> {
        override fun apply(items: ArrayList<SearchItem>): SearchResult {
            return SearchResult.Items(items)
        }
    }

    /**
     * The added, removed and filter mappers all build the same ItemsAndChips from the loader's
     * (items, selections) pair.
     */
    object ChipsLoadedMapper : Function<Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>, SearchResult> {
        override fun apply(loaded: Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>): SearchResult {
            val (items, chips) = loaded

            return SearchResult.ItemsAndChips(items, chips)
        }
    }

    object RemovedChipsLoadedMapper : Function<Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>, SearchResult> {
        override fun apply(loaded: Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>): SearchResult {
            val (items, chips) = loaded

            return SearchResult.ItemsAndChips(items, chips)
        }
    }

    object FilterLoadedMapper : Function<Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>, SearchResult> {
        override fun apply(loaded: Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>): SearchResult {
            val (items, chips) = loaded

            return SearchResult.ItemsAndChips(items, chips)
        }
    }

    /**
     * Every error mapper discards the Throwable, so the reducer cannot tell a failure from any
     * other Empty result.
     */
    object ItemsErrorMapper : Function<Throwable, SearchResult> {
        override fun apply(it: Throwable): SearchResult {
            return SearchResult.Empty()
        }
    }

    object ChipsErrorMapper : Function<Throwable, SearchResult> {
        override fun apply(it: Throwable): SearchResult {
            return SearchResult.Empty()
        }
    }

    object RemovedChipsErrorMapper : Function<Throwable, SearchResult> {
        override fun apply(it: Throwable): SearchResult {
            return SearchResult.Empty()
        }
    }

    object FilterErrorMapper : Function<Throwable, SearchResult> {
        override fun apply(it: Throwable): SearchResult {
            return SearchResult.Empty()
        }
    }
}
