/*
 * Feeds a pie chart view from six view event streams, each chosen by an EventSource object and
 * turned into a PieChartPartialStateChanges subtype by loading from the view model on the
 * computation scheduler. The streams are merged, moved to the main thread and reduced with
 * viewStateReducer, which copies the previous config and overrides only what each subtype carries.
 * The seed config comes from the view model's values at the moment bindIntents runs, so the view
 * model must already be loaded by then. RenderAction hands each result to the view.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import com.github.mikephil.charting.data.PieEntry
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * Builds one PieChartConfig stream by folding every intent's partial change into the previous
 * state, then renders each result.
 */
class PieChartPresenter(val feedLoader: MonthlyPieViewModel)
    : BasePresenter<TransactionListContract, PieChartConfig>() {

    /**
     * Each object picks one view stream as an intent source; what it feeds is the view method
     * called in bind, not the object name.
     */
    object InitialLoadTrigger : BasePresenter.EventSource<TransactionListContract, Any>{
        override fun bind(it: TransactionListContract) = it.getState()
    }
    object FilterTrigger : BasePresenter.EventSource<TransactionListContract, SelectionFilterState>{
        override fun bind(it: TransactionListContract) = it.getFilters()
    }
    object ProgressTrigger : BasePresenter.EventSource<TransactionListContract, Boolean>{
        override fun bind(it: TransactionListContract) = it.isEmpty()
    }
    object ModeTrigger : BasePresenter.EventSource<TransactionListContract, Boolean>{
        override fun bind(it: TransactionListContract) = it.isRefreshing()
    }
    object RevenueModeTrigger : BasePresenter.EventSource<TransactionListContract, Boolean>{
        override fun bind(it: TransactionListContract) = it.isLoading()
    }
    object ReadyTrigger : BasePresenter.EventSource<TransactionListContract, Boolean>{
        override fun bind(it: TransactionListContract) = it.hasError()
    }
    /**
     * Passed to subscribeViewState as the renderer; it forwards each config to the view's
     * setListener.
     */
    object RenderAction : BasePresenter.ActionCallback<TransactionListContract, PieChartConfig>{
        override fun accept(view: TransactionListContract, state: PieChartConfig) {
            view.setListener(state)
        }
    }

    /**
     * Ignores the loaded value and creates a fresh LoadingState, which the reducer turns into
     * legendEnabled=true.
     */
    object EmptyResultMapper : Function<Any, PieChartPartialStateChanges.LoadingState> {
        override fun apply(t: Any) : PieChartPartialStateChanges.LoadingState =
                PieChartPartialStateChanges.LoadingState()
    }

    /**
     * Captures the mode flag for each ModeTrigger emission; the reducer stores it as the config's
     * usePercent.
     */
    class RevenueItemsMapper(private val isRevenueMode : Boolean) : Function<ArrayList<PieEntry>, PieChartPartialStateChanges.PieDataSet2> {
        override fun apply(items: ArrayList<PieEntry>) : PieChartPartialStateChanges.PieDataSet2 =
                PieChartPartialStateChanges.PieDataSet2(items, isRevenueMode)
    }

    override fun bindIntents() {
        // Waits 300 ms after each emission of the view's isEmpty stream, then reloads slices only
        // if groupSmall is false and loaded is true, else emits EmptyState, which reduces to an
        // unchanged copy; flatMap keeps earlier inner loads running.
        val pieDataSet2Observable = intent(ProgressTrigger)
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap {
                    if (!feedLoader.groupSmall && feedLoader.loaded){
                        feedLoader.observeSlices(true)
                                .map { items -> PieChartPartialStateChanges.PieDataSet2(items, feedLoader.income) }
                                .subscribeOn(Schedulers.computation())
                    } else{
                        Observable.just(PieChartPartialStateChanges.EmptyState())
                    }
                }
        // true loads income and false loads expenses, and the same flag travels in the partial
        // change.
        val changeMode = intent(ModeTrigger)
                .flatMap { isRevenueMode ->
                    (if (isRevenueMode) feedLoader.observeIncome() else feedLoader.observeExpenses())
                            .map(RevenueItemsMapper(isRevenueMode))
                            .subscribeOn(Schedulers.computation())
                }
        // Each emission of the view's isLoading stream loads the next month; the map reads title
        // and the endTime/startTime bounds afterwards, and the !! reads require both to be set by
        // then.
        val changeDataSource = intent(RevenueModeTrigger)
                .flatMap {
                    feedLoader.nextMonth()
                            .map { items ->
                                PieChartPartialStateChanges.PieDataWithTitle(items, feedLoader.title,
                                        TransactionRepository.getInstance().hasTransactionAfter(feedLoader.endTime!!),
                                        TransactionRepository.getInstance().hasTransactionBefore(feedLoader.startTime!!))
                            }
                            .subscribeOn(Schedulers.computation())
                }
        // Same shape as the next-month stream, but triggered by the view's hasError stream and
        // loading the previous month.
        val changeDataSetHeader = intent(ReadyTrigger)
                .flatMap {
                    feedLoader.loadPreviousMonth()
                            .map { items ->
                                PieChartPartialStateChanges.PieDataWithTitle(items, feedLoader.title,
                                        TransactionRepository.getInstance().hasTransactionAfter(feedLoader.endTime!!),
                                        TransactionRepository.getInstance().hasTransactionBefore(feedLoader.startTime!!))
                            }
                            .subscribeOn(Schedulers.computation())
                }
        // Each emission of the view's getState stream subscribes to observeLoaded, and every value
        // it emits becomes a LoadingState.
        val changeGroup = intent(InitialLoadTrigger)
                .flatMap {
                    feedLoader.observeLoaded()
                            .map(EmptyResultMapper)
                            .subscribeOn(Schedulers.computation())
                }
        // switchMap drops the previous filter's load when a new filter arrives, and the inner
        // debounce emits an item only after 200 ms with no newer one, so rapid updates collapse
        // into the last.
        val changeFilter = intent(FilterTrigger)
                .switchMap { filter ->
                    feedLoader.applyFilter(filter)
                            .debounce(200, TimeUnit.MILLISECONDS)
                            .map { items ->
                                PieChartPartialStateChanges.PieDataWithTitle(items, feedLoader.title,
                                        TransactionRepository.getInstance().hasTransactionAfter(feedLoader.endTime!!),
                                        TransactionRepository.getInstance().hasTransactionBefore(feedLoader.startTime!!))
                            }
                            .subscribeOn(Schedulers.computation())
                }

        // Merging before observeOn puts every reducer call on the main thread, so feedLoader.year
        // and month are read there while the maps above run on computation threads.
        val viewStates = Observable.merge(
                Observable.merge(pieDataSet2Observable, changeMode, changeDataSource,changeDataSetHeader)
                , changeGroup
                , changeFilter
        )
                .observeOn(AndroidSchedulers.mainThread())
                .scan(PieChartConfig.ConfigBuilder()
                        .apply {
                            // The seed is built once, when bindIntents runs, and scan emits it
                            // first; entries, endTime and startTime must be non-null at that
                            // point, and legendEnabled stays at the builder default.
                            setLabel(feedLoader.title)
                            setHoleColor(feedLoader.year)
                            setTextColor(feedLoader.month)
                            setEntries(feedLoader.entries!!)
                            setUsePercent(false)
                            setDrawLabels(TransactionRepository.getInstance()
                                    .hasTransactionAfter(feedLoader.endTime!!))
                            setDrawValues(TransactionRepository.getInstance()
                                    .hasTransactionBefore(feedLoader.startTime!!))
                        }
                        .build(), this::viewStateReducer)
        subscribeViewState(viewStates, RenderAction)

    }
    /**
     * Starts a builder copied from all eight fields of the previous config, so each branch below
     * changes only what its partial change carries.
     */
    fun viewStateReducer(viewState: PieChartConfig, partialState: PieChartPartialStateChanges): PieChartConfig {
        val builder = PieChartConfig.ConfigBuilder()
                .apply {
                    setLabel(viewState.label)
                    setHoleColor(viewState.holeColor)
                    setTextColor(viewState.textColor)
                    setEntries(viewState.entries)
                    setUsePercent(viewState.usePercent)
                    setDrawLabels(viewState.drawLabels)
                    setDrawValues(viewState.drawValues)
                    setLegendEnabled(viewState.legendEnabled)
                }
        // PieDataWithTitle replaces label, entries, drawLabels and drawValues and rereads year and
        // month from the view model instead of the partial change; PieDataSet2 replaces entries
        // and usePercent; any other subtype returns the previous instance itself.
        return when (partialState) {
            is PieChartPartialStateChanges.EmptyState -> builder.build()
            is PieChartPartialStateChanges.LoadingState -> builder
                    .setLegendEnabled(true)
                    .build()
            is PieChartPartialStateChanges.PieDataWithTitle -> builder
                    .setLabel(partialState.title)
                    .setHoleColor(feedLoader.year)
                    .setTextColor(feedLoader.month)
                    .setEntries(partialState.items)
                    .setDrawLabels(partialState.showLegend)
                    .setDrawValues(partialState.showValues)
                    .build()
            is PieChartPartialStateChanges.PieDataSet2 -> builder
                    .setEntries(partialState.items)
                    .setUsePercent(partialState.showPercent)
                    .build()
            else -> viewState
        }
    }

}
