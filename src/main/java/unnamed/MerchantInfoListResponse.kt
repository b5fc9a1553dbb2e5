/*
 * Gson model adding one list read from merchant_info_list; the getter returns null when the
 * response omits it.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantInfoListResponse : BaseResponse() {
    @Expose
    @SerializedName("merchant_info_list")
    private var merchantInfoList: ArrayList<MerchantInfo>? = null

    fun getMerchantInfoList(): ArrayList<MerchantInfo>? {
        return merchantInfoList
    }
}
