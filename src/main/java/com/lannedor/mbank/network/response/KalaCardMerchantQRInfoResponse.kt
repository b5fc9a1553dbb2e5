package com.lannedor.mbank.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lannedor.mbank.network.BaseModel.BaseResponse

/**
 * The merchant behind a scanned kala-card QR code; merchantSystem "KALA-CARD" is the one paid here.
 */
class KalaCardMerchantQRInfoResponse : BaseResponse() {
    @Expose
    @SerializedName("merchant_id")
    var merchantId: Long? = null

    @Expose
    @SerializedName("merchant_system")
    var merchantSystem: String? = null

    @Expose
    @SerializedName("store_name")
    var storeName: String? = null

    @Expose
    @SerializedName("store_image_key")
    var storeImageKey: String? = null

    @Expose
    @SerializedName("merchant_avatar_url")
    var merchantAvatarUrl: String? = null

    @Expose
    @SerializedName("fixed_amount")
    var fixedAmount: Boolean = false

    @Expose
    @SerializedName("payable_amount")
    var payableAmount: Long? = null
}
