package unnamed

import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.orm.SugarRecord
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * DestinationBasedFragment's presenter: the search, a suggested person or one of a person's
 * accounts picked, a destination type cleared and a number dropped, each folded into one
 * DestinationViewState, with the people lookups of PeopleSearchController, as
 * DestinationBasedPresenter does for the other destination page.
 */
class DestinationPresenter(private val args: DestinationArgs) : BasePresenter<DestinationView, DestinationViewState>() {
    private val feedLoader = PeopleSearchController(args.arguments)

    override fun bindIntents() {
        val search = intent(DestinationView::observeSearch)
                .flatMap { feedLoader.searchPeopleAsync(it) }
                .map { result -> { state: DestinationViewState -> DestinationViewState(result, visible(state.getDestinationInfo()), state.getDestinationInfo()) } }
        val peopleSelect = intent(DestinationView::observePeopleSelect)
                .flatMap { feedLoader.selectItemAsync(it, "") }
                .map { selection -> { state: DestinationViewState -> destinationChosen(state, toInfo(selection)) } }
        val entitySelect = intent(DestinationView::observePeopleEntitySelect)
                .flatMap { feedLoader.selectEntityAsync(SugarRecord.findById(PeopleEntities::class.java, it)) }
                .map { selection -> { state: DestinationViewState -> destinationChosen(state, toInfo(selection)) } }
        // A cleared type empties the number; a dropped number leaves none.
        val clear = intent(DestinationView::observeClearDestination)
                .map { type -> { state: DestinationViewState -> destinationChosen(state, DestinationInfo(-4, "", type, true, state.getDestinationInfo()?.getPeople())) } }
        val toNull = intent(DestinationView::observeSetNumberToNull)
                .map { _ -> { state: DestinationViewState -> destinationChosen(state, DestinationInfo(-4, null, state.getDestinationInfo()?.getAccountType(), true, state.getDestinationInfo()?.getPeople())) } }
        val initial = DestinationViewState(SearchState().apply { items = feedLoader.resultPeopleList }, args.peopleId == null, null)
        subscribeViewState(Observable.merge(search, peopleSelect, entitySelect, Observable.merge(clear, toNull))
                .observeOn(AndroidSchedulers.mainThread())
                .scan(initial) { state, change -> change(state) }, { view, state -> view.render(state) })
    }

    private fun destinationChosen(state: DestinationViewState, info: DestinationInfo): DestinationViewState =
            DestinationViewState(state.getSearchState(), visible(info), info)

    /**
     * The number fields show while no person, the placeholder (-4) or a phone contact (-3) is
     * chosen.
     */
    private fun visible(info: DestinationInfo?): Boolean =
            info == null || info.getId() == People.NEW_NUMBER_ID.toLong() || info.getId() == People.COPIED_NUMBER_ID.toLong()

    private fun toInfo(selection: AccountSearchParams): DestinationInfo =
            DestinationInfo(selection.accountId, selection.query, selection.accountType, selection.enabled, selection.items)
}
