package unnamed

import io.reactivex.Observable
import android.util.Pair
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.CancelAchTransferRequest

/**
 * View contract for a transfer screen. Each getter exposes a Observable of one value, and the callback is
 * set through setCallback.
 */
interface TransferViewModel2 : MviView {
    fun setCallback(callback: TransactionDetails)
    fun getIsConfirmed(): Observable<Boolean>
    fun getStatus(): Observable<Category>
    fun getNameAndCode(): Observable<Pair<String, String>>
    fun getAmount(): Observable<Long>
    fun getDescription(): Observable<String>
    fun getPerson(): Observable<People>
    fun getTransactionHistory(): Observable<TransactionHistory>
    /**
     * The first element is a Boolean flag; the second is the transfer result.
     */
    fun getResultWithFlag(): Observable<Pair<Boolean, TagChip>>
    fun getRequestCode(): Observable<Int>
    fun getErrorCode(): Observable<Int>
    fun getSelectedTransaction(): Observable<TransactionHistory>
    /**
     * Pairs a request builder with the transaction it belongs to.
     */
    fun getTransactionWithRequest(): Observable<Pair<BaseRequest.Builder, TransactionHistory>>
    /**
     * The cancel request may be null.
     */
    fun getCancelRequest(): Observable<CancelAchTransferRequest?>
    fun getMessage(): Observable<String?>
    fun getIsRetrying(): Observable<Boolean>
    fun getIsCancelable(): Observable<Boolean>
    fun getSubtitleText(): Observable<String>
    fun getTitleText(): Observable<String>
    fun getIsValid(): Observable<Boolean>
    fun isSubmitting(): Observable<Boolean>
    fun isLoading(): Observable<Boolean>
    fun isEnabled(): Observable<Boolean>
    fun getIsVisible(): Observable<Boolean>
    fun isChecked(): Observable<Boolean>
}
