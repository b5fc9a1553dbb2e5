package unnamed

import com.hannesdorfmann.mosby3.mvi.MviPresenter
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.AccountType
import io.reactivex.Observable

/**
 * The destination fragment's streams, in the two forms the two destination pages have:
 * AbstractDestinationFragment's (searchStream ..., onStateChanged), each feeding
 * DestinationBasedPresenter's intent of the same meaning, and DestinationBasedFragment's
 * (observeSearch ..., render(DestinationViewState)), which DestinationPresenter reads. A page
 * emits nothing on the other form's streams.
 */
interface DestinationView : DestinationBasedView {
    fun searchStream(): Observable<CharSequence> = Observable.never()

    fun filterStream(): Observable<String> = Observable.never()

    fun peopleSelectStream(): Observable<Pair<Int, String>> = Observable.never()

    fun peopleEntitySelectStream(): Observable<PeopleEntities> = Observable.never()

    fun dismissClipboardStream(): Observable<Boolean> = Observable.never()

    fun destinationPasteStream(): Observable<WatchClipboardResult> = Observable.never()

    fun clearDestinationStream(): Observable<AccountType> = Observable.never()

    fun clipboardStateStream(): Observable<Boolean> = Observable.never()

    fun setNumberToNullStream(): Observable<String> = Observable.never()

    fun createPresenter(): MviPresenter<*, *>

    fun onStateChanged(state: RequestConfig) {}

    fun getRequestCode(): Int = 0

    fun observeSearch(): Observable<CharSequence> = Observable.never()

    fun observeClipboard(): Observable<String> = Observable.never()

    fun observePeopleSelect(): Observable<Int> = Observable.never()

    fun observePeopleEntitySelect(): Observable<Long> = Observable.never()

    fun observePasteEnabled(): Observable<Boolean> = Observable.never()

    fun observeDestinationPaste(): Observable<AccountType> = Observable.never()

    fun observeClearDestination(): Observable<AccountType> = Observable.never()

    fun observeSetNumberToNull(): Observable<String> = Observable.never()

    fun render(state: DestinationViewState) {}

    override fun searchIntent(): Observable<CharSequence> = searchStream()

    override fun filterIntent(): Observable<String> = filterStream()

    override fun itemSelectedIntent(): Observable<Pair<Int, String>> = peopleSelectStream()

    override fun peopleSelectedIntent(): Observable<PeopleEntities> = peopleEntitySelectStream()

    override fun clearSelectionIntent(): Observable<Boolean> = dismissClipboardStream()

    override fun clipboardIntent(): Observable<WatchClipboardResult> = destinationPasteStream()

    override fun accountTypeIntent(): Observable<AccountType> = clearDestinationStream()

    override fun resetIntent(): Observable<Boolean> = clipboardStateStream()

    override fun numberInputIntent(): Observable<String> = setNumberToNullStream()

    override fun render(state: RequestConfig) = onStateChanged(state)
}
