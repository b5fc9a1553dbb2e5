package unnamed

import com.github.mikephil.charting.data.PieEntry
import com.lannedor.mbank.common.TransactionTypeManager
import com.lannedor.mbank.databaseModel.AccountCard
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Month chart presenter over MonthlyPieViewModel: the start shows the controls, the switch picks
 * income or cost slices, the arrows move a month, the account list filters, and the total click
 * groups the small slices. Each change is folded into the previous ChartState.
 */
class ChartPresenter(params: ChartParams) : BasePresenter<ChartView, ChartState>() {

    private val feedLoader = MonthlyPieViewModel(params.year, params.month)

    override fun bindIntents() {
        val start = intent { it.getStartObservable() }
                .flatMap { feedLoader.observeLoaded() }
                .map { { state: ChartState -> state.copy(controlsVisible = true) } }

        val total = intent { it.getTotalClickObservable() }
                .flatMap {
                    if (!feedLoader.groupSmall && feedLoader.loaded) {
                        feedLoader.observeSlices(true).map { items -> slices(items) }
                                .subscribeOn(Schedulers.computation())
                    } else {
                        Observable.just { state: ChartState -> state }
                    }
                }

        val switch = intent { it.getSwitchObservable() }
                .flatMap { isRevenue ->
                    (if (isRevenue) feedLoader.observeIncome() else feedLoader.observeExpenses())
                            .map { items -> slices(items) }
                            .subscribeOn(Schedulers.computation())
                }

        val next = intent { it.getNextMonthObservable() }
                .flatMap { feedLoader.nextMonth().map { items -> month(items) }.subscribeOn(Schedulers.computation()) }

        val previous = intent { it.getPreviousMonthObservable() }
                .flatMap { feedLoader.loadPreviousMonth().map { items -> month(items) }.subscribeOn(Schedulers.computation()) }

        val accounts = intent { it.getAccountCardsObservable() }
                .switchMap { cards ->
                    feedLoader.applyFilter(accountFilter(cards)).map { items -> month(items) }
                            .subscribeOn(Schedulers.computation())
                }

        val states = Observable.merge(listOf(start, total, switch, next, previous, accounts))
                .observeOn(AndroidSchedulers.mainThread())
                .scan(month(feedLoader.entries!!)(ChartState(feedLoader.entries!!, null, null, null,
                        false, false, false, false))) { state, change -> change(state) }

        subscribeViewState(states) { view, state -> view.render(state) }
    }

    private fun slices(items: ArrayList<PieEntry>): (ChartState) -> ChartState {
        val isRevenue = feedLoader.income
        return { state -> state.copy(entries = items, isRevenue = isRevenue) }
    }

    private fun month(items: ArrayList<PieEntry>): (ChartState) -> ChartState {
        val title = feedLoader.title
        val year = feedLoader.year
        val month = feedLoader.month
        val hasNext = TransactionRepository.getInstance().hasTransactionAfter(feedLoader.endTime!!)
        val hasPrevious = TransactionRepository.getInstance().hasTransactionBefore(feedLoader.startTime!!)
        return { state ->
            state.copy(entries = items, title = title, year = year, month = month,
                    hasNext = hasNext, hasPrevious = hasPrevious)
        }
    }

    /**
     * The chosen accounts with every transaction type; no account chosen means the whole month.
     */
    private fun accountFilter(cards: ArrayList<AccountCard>): SelectionFilterState {
        val types = LinkedHashMap<Int, Boolean>()
        for (type in TransactionTypeManager.getInstance().transactionTypeHashMap.keys) {
            types[type] = true
        }
        val accounts = LinkedHashMap<AccountCard, Boolean>()
        for (card in cards) {
            accounts[card] = true
        }
        return SelectionFilterState(types, feedLoader.filter.categoryMap, accounts)
    }
}
