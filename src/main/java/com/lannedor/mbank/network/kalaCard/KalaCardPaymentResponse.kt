package com.lannedor.mbank.network.kalaCard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lannedor.mbank.network.BaseModel.BaseResponse

/**
 * Answer to a kala-card payment; trace is the payment's trace number.
 */
class KalaCardPaymentResponse : BaseResponse() {
    @Expose
    @SerializedName("trace")
    var trace: String? = null
}
