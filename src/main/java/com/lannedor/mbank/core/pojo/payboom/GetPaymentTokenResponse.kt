package com.lannedor.mbank.core.pojo.payboom

import com.google.gson.annotations.SerializedName

/**
 * The PSP that takes a PayBoom payment and its order id and token there.
 */
class GetPaymentTokenResponse(
        @SerializedName("psp")
        var psp: String? = null,
        @SerializedName("pspProfile")
        var pspProfile: PspProfile = PspProfile()
) {
    class PspProfile(
            @SerializedName("orderId")
            var orderId: Int = 0,
            @SerializedName("token")
            var token: String = ""
    )
}
