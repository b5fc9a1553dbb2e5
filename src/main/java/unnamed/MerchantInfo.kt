package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A merchant that sells by kala card: name, address and phone.
 */
class MerchantInfo {
    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("address")
    var address: String? = null

    @Expose
    @SerializedName("phone")
    var phone: String? = null
}
