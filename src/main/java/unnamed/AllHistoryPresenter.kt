package unnamed

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The search part of HistoryView (AllHistoryFragment): text, filter and chip intents become
 * searches, and each result is folded into one SearchFilter shown by showState. The same flow as
 * AllTransactionHistoryPresenter, with its result mappers.
 */
class AllHistoryPresenter(private val interactor: AllHistoryInteractor) : MviBasePresenter<HistoryView, SearchFilter>() {

    override fun bindIntents() {
        val textResults = intent { it.searchTextChanges }
            .flatMap {
                interactor.searchByText(it)
                    .map(AllTransactionHistoryPresenter.ItemsLoadedMapper)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(AllTransactionHistoryPresenter.ItemsErrorMapper)
            }

        val filterResults = intent { it.filterQueryChanges }
            .flatMap {
                interactor.applyFilter(it)
                    .map(AllTransactionHistoryPresenter.FilterLoadedMapper)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(AllTransactionHistoryPresenter.FilterErrorMapper)
            }

        val chipAddResults = intent { it.chipsAddEvents }
            .flatMap {
                interactor.addSelection(it)
                    .map(AllTransactionHistoryPresenter.ChipsLoadedMapper)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(AllTransactionHistoryPresenter.ChipsErrorMapper)
            }

        val chipRemoveResults = intent { it.chipsRemoveEvents }
            .flatMap {
                interactor.removeSelection(it)
                    .map(AllTransactionHistoryPresenter.RemovedChipsLoadedMapper)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(AllTransactionHistoryPresenter.RemovedChipsErrorMapper)
            }

        val all = Observable.merge(textResults, chipAddResults, chipRemoveResults, filterResults)
            .observeOn(AndroidSchedulers.mainThread())

        val initialState = SearchFilter.Builder().apply {
            setItems(interactor.rows!!)
        }.build()

        subscribeViewState(all.scan(initialState, ::viewStateReducer).distinctUntilChanged(), HistoryView::showState)
    }

    /**
     * Items replaces the rows, ItemsAndChips the rows and the chips; anything else keeps the state.
     */
    private fun viewStateReducer(oldState: SearchFilter, result: SearchResult): SearchFilter {
        val builder = SearchFilter.Builder().apply {
            setItems(oldState.items)
            setSelections(oldState.selections)
            setQuery(oldState.query)
        }
        return when (result) {
            is SearchResult.Items -> builder.apply { setItems(result.items) }.build()
            is SearchResult.ItemsAndChips -> builder.apply {
                setItems(result.items)
                setSelections(result.chips)
            }.build()
            else -> oldState
        }
    }
}
