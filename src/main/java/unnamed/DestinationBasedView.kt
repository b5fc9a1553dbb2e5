package unnamed

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.AccountType
import io.reactivex.Observable

/**
 * The destination screen as DestinationBasedPresenter sees it: one stream per user intent, and
 * render for each reduced state.
 */
interface DestinationBasedView : MvpView {
    fun searchIntent(): Observable<CharSequence>

    fun filterIntent(): Observable<String>

    fun itemSelectedIntent(): Observable<Pair<Int, String>>

    fun peopleSelectedIntent(): Observable<PeopleEntities>

    fun clearSelectionIntent(): Observable<Boolean>

    fun clipboardIntent(): Observable<WatchClipboardResult>

    fun accountTypeIntent(): Observable<AccountType>

    fun resetIntent(): Observable<Boolean>

    fun numberInputIntent(): Observable<String>

    fun render(state: RequestConfig)
}
