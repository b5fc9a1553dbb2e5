/*
 * Gson response fields for a transaction id and a trace; nothing here sets them, so only
 * deserialization fills them.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransactionErrorInfo : BaseResponse() {
    @Expose
    @SerializedName("transaction_id")
    private var transactionId: String? = null
    @Expose
    @SerializedName("trace")
    var trace: String? = null
        private set
}
