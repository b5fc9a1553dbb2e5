/*
 * Gson response model for a merchant, mapping three snake_case JSON keys; only blockAccount can be
 * read from outside, and only the class can set it.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantAccount : BaseResponse() {
    @SerializedName("store_name")
    @Expose
    private var storeName: String? = null
    @SerializedName("merchant_settle_account")
    @Expose
    private var settleAccount: String? = null
    @SerializedName("merchant_block_account")
    @Expose
    var blockAccount: String? = null
        private set
}
