/*
 * Builds the screen's state as one RequestConfig by merging nine view intent streams into partial
 * state changes and folding them through viewStateReducer. Five intents go through the
 * PeopleSearchController, and their asynchronous results are mapped to ResultAction,
 * ContactSelectedAction or DismissAction; the other four map straight to actions. The merged
 * stream moves to the Android main thread and is scanned from a seed built from getUserId,
 * getDefaultDetails and the controller's resultPeopleList. It then drops repeated states and goes
 * to RenderInvoker. Subclasses override getUserId and getDefaultDetails to change the seed.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

open class DestinationBasedPresenter(private val feedLoader: PeopleSearchController) : BasePresenter<DestinationBasedView, RequestConfig>() {
    override fun bindIntents() {
        // flatMap keeps every inner search running, so results are applied in the order they
        // arrive, not in the order the queries were made.
        val psa = intent(SearchQuery).flatMap {
            feedLoader.searchPeopleAsync(it).map(
                    SearchMapper
            )
        }
        // Filter results reuse ResultAction, so they replace the primary state just as search
        // results do.
        val psb = intent(TextQuery).flatMap {
            feedLoader.filterPeopleAsync(it).map(
                    DraftMapper
            )
        }
        // The pair from the view is split into its Int and its String for selectItemAsync.
        val psc = intent(PairQuery).flatMap {
            feedLoader.selectItemAsync(
                    it.first, it
                    .second
            ).map(
                    PairDetailsMapper
            )
        }
        val psd = intent(PeopleQuery).flatMap {
            feedLoader.selectEntityAsync(
                    it
            ).map(
                    DetailsMapper
            )
        }
        // Only the arrival of the event matters: its Boolean is not passed on, and each emission
        // of the clear call becomes a DismissAction.
        val pse = intent(ToggleQuery).flatMap { feedLoader.clearSelectionsAsync().map(EmptyMapper) }
        // These four intents need no controller call and map directly to actions.
        val psf = intent(
                ItemQuery
        )
                .map(
                        ItemMapper
                )
        val psg = intent(FlagQuery)
                .map(
                        FlagMapper
                )
        val psh = intent(AccountTypeQuery)
                .map(AccountTypeMapper)
        val psi = intent(NameQuery)
                .map(
                        NameMapper
                )
        // Grouping keeps each merge within RxJava's four-source overload, and changes are
        // interleaved by arrival. distinctUntilChanged then skips any state that equals the
        // previous one by RequestConfig's equals.
        subscribeViewState(Observable.merge(
                Observable.merge(pse, psc, psd, psa),
                Observable.merge(psf, psg, psh, psi),
                psb)
                .observeOn(AndroidSchedulers.mainThread()).scan(RequestConfig.Builder().apply {
                    // The seed is enabled only when getUserId returns null, which the base class
                    // always does; secondary comes from getDefaultDetails, also null by default.
                    val userId = getUserId()
                    this.primary = SearchState().apply {
                        // The seed is built once, when bindIntents runs, so its items are the
                        // controller's list at that moment.
                        items = feedLoader.resultPeopleList
                        setSelected(false)
                    }
                    this.enabled = userId == null
                    this.secondary = getDefaultDetails()
                }.build(), BiFunctionAdapter(this::viewStateReducer))
                .distinctUntilChanged()
                , RenderInvoker::invoke)
    }

    /**
     * @param state  the previous state of the screen
     * @param change the partial state change that has occurred
     * @return The new state the screen should be in.
     */
    fun viewStateReducer(state: RequestConfig, change: DestinationBasedPartialStateChanges): RequestConfig {
        // Copies the four fields of the previous state so that any field a branch doesn't touch
        // carries over; the same object references are reused.
        val builder = RequestConfig.Builder().apply {
            this.primary = state.primary
            this.enabled = state.enabled
            this.secondary = state.secondary
            this.strict = state.strict
        }
        if (change is DestinationBasedPartialStateChanges.ResultAction) {
            builder.secondary.run {
                this?.enabled = false
            }
            builder.primary = change.result
            // Enabled when no details are selected or their account id is -4 or -3; for example,
            // accountId 7 gives false.
            builder.enabled = builder.secondary?.accountId == -4L || builder.secondary?.accountId == -3L || builder.secondary == null
        } else if (change is DestinationBasedPartialStateChanges.ContactSelectedAction) {
            // An empty item list on the selected contact is replaced by the previous details'
            // items, or kept as it is when there were none.
            change.selectedContact.apply {
                if (this.items?.isEmpty()!!)
                    this.items = state.secondary?.items ?: change.selectedContact.items
                builder.secondary = this
            }
            // Here a selection is always present, so enabled depends only on its account id, -4 or
            // -3.
            builder.enabled = change.selectedContact.accountId.toInt() == -4 || change.selectedContact.accountId.toInt() == -3
        } else if (change is DestinationBasedPartialStateChanges.DismissAction) {
            // Dismissing clears the details and always re-enables the state.
            builder.secondary = null
            builder.enabled = true
        } else if (change is DestinationBasedPartialStateChanges.ClipboardAction) {
            // The clipboard, account-type and number-input branches each create default details
            // with account id -4 when none exist, so the non-null assertions that follow hold.
            if (builder.secondary == null)
                builder.secondary = AccountSearchParams().apply {
                    accountId = -4
                    enabled = true
                }
            // Only type and text are copied from the clipboard result; enabled keeps its previous
            // value.
            builder.secondary!!.accountType = change.clipboardNumber.accountType
            builder.secondary!!.query = change.clipboardNumber.text
        } else if (change is DestinationBasedPartialStateChanges.AccountTypeAction) {
            if (builder.secondary == null)
                builder.secondary = AccountSearchParams().apply {
                    accountId = -4
                    enabled = true
                }
            builder.secondary?.apply {
                enabled = true
                // An account-type change empties the query, while a number-input change sets it to
                // null.
                query = ""
            }
        } else if (change is DestinationBasedPartialStateChanges.NumberInputAction) {
            if (builder.secondary == null)
                builder.secondary = AccountSearchParams().apply {
                    accountId = -4
                    enabled = true
                }
            builder.secondary?.apply {
                enabled = true
                query = null
            }
        } else if (change is DestinationBasedPartialStateChanges.ResetAction) {
            // A reset only sets strict; every other field carries over unchanged.
            builder.strict = true
        }

        return builder.build()
    }

    /**
     * Subclass hook for the initial details; null starts the screen with no details selected.
     */
    open fun getDefaultDetails(): AccountSearchParams? {
        return null
    }

    /**
     * Subclass hook; a non-null id makes the initial state disabled.
     */
    open fun getUserId(): Long? {
        return null
    }
}
