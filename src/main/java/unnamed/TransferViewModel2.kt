package unnamed

import io.reactivex.Observable
import android.util.Pair
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.CancelAchTransferRequest

/**
 * View contract for the receipt screen. Each observe method exposes an Observable of one value, and
 * the state is drawn through setCallback.
 */
interface TransferViewModel2 : MviView {
    fun setCallback(callback: TransactionDetails)
    fun observeContactId(): Observable<Long>
    fun observeAddPerson(): Observable<Boolean>
    fun observeProgress(): Observable<Boolean>
    fun observeBackNavigation(): Observable<Boolean>
    fun observeNoteText(): Observable<String>
    fun observePerson(): Observable<People>
    /**
     * Pairs a request builder with the transaction it belongs to.
     */
    fun observeShare(): Observable<Pair<BaseRequest.Builder, TransactionHistory>>
    fun observeCategory(): Observable<Category>
    fun observeRefresh(): Observable<TransactionHistory>
    /**
     * The first element is a Boolean flag; the second is the tag chip.
     */
    fun observeTagChange(): Observable<Pair<Boolean, TagChip>>
    fun observePaymentStatus(): Observable<Int>
    fun observeCategoryPosition(): Observable<Int>
    fun observeLoading(): Observable<Boolean>
    fun observeBackPressed(): Observable<Boolean>
    /**
     * The cancel request may be null.
     */
    fun observeCancelRequest(): Observable<CancelAchTransferRequest?>
    fun observePause(): Observable<Boolean>
    fun observeBillIdPair(): Observable<Pair<String, String>>
    fun observeNote(): Observable<String>
    fun observePermission(): Observable<Boolean>
    fun observeOnBack(): Observable<Boolean>
    fun observeTerminalText(): Observable<String>
    fun observeTerminalEdit(): Observable<Boolean>
    fun observeTagsText(): Observable<String>
    fun observeTransaction(): Observable<TransactionHistory>
}
