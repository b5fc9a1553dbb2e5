package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The scanned QR content of a kala-card merchant.
 */
class KalaCardMerchantQRInfoRequest {
    @Expose
    @SerializedName("content")
    var content: String? = null
}
