package unnamed

import com.hannesdorfmann.mosby3.mvi.MviPresenter
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.AccountType
import io.reactivex.Observable

/**
 * The destination fragment's streams; each one feeds the presenter's intent of the same meaning.
 */
interface DestinationView : DestinationBasedView {
    fun searchStream(): Observable<CharSequence>

    fun filterStream(): Observable<String>

    fun peopleSelectStream(): Observable<Pair<Int, String>>

    fun peopleEntitySelectStream(): Observable<PeopleEntities>

    fun dismissClipboardStream(): Observable<Boolean>

    fun destinationPasteStream(): Observable<WatchClipboardResult>

    fun clearDestinationStream(): Observable<AccountType>

    fun clipboardStateStream(): Observable<Boolean>

    fun setNumberToNullStream(): Observable<String>

    fun createPresenter(): MviPresenter<*, *>

    fun onStateChanged(state: RequestConfig)

    fun getRequestCode(): Int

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
