/*
 * Runs the transaction history screen as a model-view-intent loop. Each of four view event streams
 * triggers a feedLoader call on the computation scheduler. A page or transaction position from the
 * loader becomes YearFilter, a months list becomes MonthFilter, and a refresh becomes NoFilter.
 * The merged changes move to the main thread and are folded by viewStateReducer, starting from the
 * loader's current months and paged fragments. Each resulting state that differs from the one
 * before it goes to the view's showState.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

/**
 * Presenter of the transaction history screen. Merges the view intents with the
 * loader results and folds them into [ResultFilter].
 */
class TransactionHistoryPresenter(private val feedLoader: TransactionFeedLoader) : BasePresenter<ResultFilterView, ResultFilter>() {
    override fun bindIntents() {
        // flatMap runs loads concurrently, so a slow earlier page load can finish after a later
        // one and its position is then applied last.
        val positionChanges: Observable<TransactionHistoryPartialStateChanges.YearFilter> =
                intent(PositionSelector).flatMap { position ->
                    feedLoader.loadPage(position).map(PositionMapper).subscribeOn(Schedulers.computation())
                }
        val monthsChanges: Observable<TransactionHistoryPartialStateChanges.MonthFilter> =
                intent(MonthsSelector).flatMap {
                    feedLoader.loadMonths().map(MonthsMapper).subscribeOn(Schedulers.computation())
                }
        // observeOn after the merge makes the reducer and rendering run on the main thread,
        // whichever computation thread a load finished on.
        val filterState = Observable.merge<TransactionHistoryPartialStateChanges>(positionChanges,
                intent(BooleanSelector).flatMap {
                    feedLoader.refresh().map(BooleanToPartialChange).subscribeOn(Schedulers.computation())
                },
                Observable.merge<TransactionHistoryPartialStateChanges>(monthsChanges,
                        intent(TransactionIdSelector).flatMap { transactionId ->
                            feedLoader.findTransactionPosition(transactionId).map(TransactionIdMapper).subscribeOn(Schedulers.computation())
                        }))
                .observeOn(AndroidSchedulers.mainThread())
        // The seed is read from the loader synchronously when intents are bound, before any event;
        // its count is the builder's default.
        val initialStateBuilder = ResultFilter.Builder()
        initialStateBuilder.setMonths(feedLoader.getMonthsUntilSelected())
        initialStateBuilder.setResultFragments(feedLoader.getPagedFragutils())
        val initialState = initialStateBuilder.build()
        // scan emits the seed first and then one state per change; distinctUntilChanged drops a
        // state equal to the previous one under ResultFilter's equality.
        val states = filterState.scan(initialState, BiFunction(::viewStateReducer)).distinctUntilChanged()
        subscribeViewState(states, RenderCallback(ViewStateRenderer))
    }

    /**
     * Each known change builds a new state from months, result fragments and count, replacing at
     * most one of them; any other change type returns previous itself.
     */
    fun viewStateReducer(previous: ResultFilter, partial: TransactionHistoryPartialStateChanges): ResultFilter {
        var viewState = previous
        if (partial is TransactionHistoryPartialStateChanges.YearFilter) {
            // -1 keeps the previously selected position
            val position = if (partial.getFilterTitle() != -1) partial.getFilterTitle() else viewState.count
            val builder = ResultFilter.Builder()
            builder.setMonths(viewState.months)
            builder.setResultFragments(viewState.resultFragments)
            builder.setCount(position)
            viewState = builder.build()
        } else if (partial is TransactionHistoryPartialStateChanges.NoFilter) {
            // The result is a new object with the same three values, so whether it is rendered
            // depends on ResultFilter's equality.
            val builder = ResultFilter.Builder()
            builder.setMonths(viewState.months)
            builder.setResultFragments(viewState.resultFragments)
            builder.setCount(viewState.count)
            viewState = builder.build()
        } else if (partial is TransactionHistoryPartialStateChanges.MonthFilter) {
            val builder = ResultFilter.Builder()
            // For MonthFilter, getFilterTitle returns the loaded month list, which replaces the
            // months while the count is kept.
            builder.setMonths(partial.getFilterTitle())
            builder.setResultFragments(viewState.resultFragments)
            builder.setCount(viewState.count)
            viewState = builder.build()
        }
        return viewState
    }

    object ViewStateRenderer : (ResultFilterView, ResultFilter) -> Unit {
        override fun invoke(view: ResultFilterView, viewState: ResultFilter) {
            view.showState(viewState)
        }
    }

    object MonthsSelector : BasePresenter.EventSource<ResultFilterView, Boolean> {
        override fun bind(view: ResultFilterView): Observable<Boolean> {
            // Each emission starts loadMonths; the Boolean value itself is never read.
            return view.observeTransferAction()
        }
    }

    object BooleanSelector : BasePresenter.EventSource<ResultFilterView, Boolean> {
        override fun bind(view: ResultFilterView): Observable<Boolean> {
            // Each emission starts refresh; the Boolean value itself is never read.
            return view.observeChargeAction()
        }
    }

    object PositionSelector : BasePresenter.EventSource<ResultFilterView, Int> {
        override fun bind(view: ResultFilterView): Observable<Int> {
            return view.observeMoreActionCount()
        }
    }

    object TransactionIdSelector : BasePresenter.EventSource<ResultFilterView, Long> {
        override fun bind(view: ResultFilterView): Observable<Long> {
            return view.observeFirstLoad()
        }
    }

    object PositionMapper : Function<Int, TransactionHistoryPartialStateChanges.YearFilter> {
        override fun apply(position: Int): TransactionHistoryPartialStateChanges.YearFilter {
            return TransactionHistoryPartialStateChanges.YearFilter(position)
        }
    }

    object MonthsMapper : Function<ArrayList<MonthItem>, TransactionHistoryPartialStateChanges.MonthFilter> {
        override fun apply(months: ArrayList<MonthItem>): TransactionHistoryPartialStateChanges.MonthFilter {
            return TransactionHistoryPartialStateChanges.MonthFilter(months)
        }
    }

    object BooleanToPartialChange : Function<Int, TransactionHistoryPartialStateChanges.NoFilter> {
        override fun apply(value: Int): TransactionHistoryPartialStateChanges.NoFilter {
            // The refresh result's Int is discarded; it only signals that a NoFilter change should
            // be folded in.
            return TransactionHistoryPartialStateChanges.NoFilter()
        }
    }

    object TransactionIdMapper : Function<Int, TransactionHistoryPartialStateChanges.YearFilter> {
        override fun apply(position: Int): TransactionHistoryPartialStateChanges.YearFilter {
            // The found position becomes the selected count, so a result of -1 keeps the current
            // selection.
            return TransactionHistoryPartialStateChanges.YearFilter(position)
        }
    }
}
