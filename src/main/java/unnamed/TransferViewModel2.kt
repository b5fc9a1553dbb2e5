package unnamed

import android.util.Pair
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.CancelAchTransferRequest

/**
 * View contract for a transfer screen. Each getter exposes a cp2 of one value, and the callback is
 * set through setCallback.
 */
interface TransferViewModel2 : MviView {
    fun setCallback(callback: TransactionDetails)
    fun getIsConfirmed(): cp2<Boolean>
    fun getStatus(): cp2<Category>
    fun getNameAndCode(): cp2<Pair<String, String>>
    fun getAmount(): cp2<Long>
    fun getDescription(): cp2<String>
    fun getPerson(): cp2<People>
    fun getTransactionHistory(): cp2<TransactionHistory>
    /**
     * The first element is a Boolean flag; the second is the transfer result.
     */
    fun getResultWithFlag(): cp2<Pair<Boolean, TransferResult>>
    fun getRequestCode(): cp2<Int>
    fun getErrorCode(): cp2<Int>
    fun getSelectedTransaction(): cp2<TransactionHistory>
    /**
     * Pairs a request builder with the transaction it belongs to.
     */
    fun getTransactionWithRequest(): cp2<Pair<BaseRequest.Builder, TransactionHistory>>
    /**
     * The cancel request may be null.
     */
    fun getCancelRequest(): cp2<CancelAchTransferRequest?>
    fun getMessage(): cp2<String?>
    fun getIsRetrying(): cp2<Boolean>
    fun getIsCancelable(): cp2<Boolean>
    fun getSubtitleText(): cp2<String>
    fun getTitleText(): cp2<String>
    fun getIsValid(): cp2<Boolean>
    fun isSubmitting(): cp2<Boolean>
    fun isLoading(): cp2<Boolean>
    fun isEnabled(): cp2<Boolean>
    fun getIsVisible(): cp2<Boolean>
    fun isChecked(): cp2<Boolean>
}
