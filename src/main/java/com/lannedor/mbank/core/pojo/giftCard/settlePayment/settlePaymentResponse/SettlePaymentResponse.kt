package com.lannedor.mbank.core.pojo.giftCard.settlePayment.settlePaymentResponse

import com.google.gson.annotations.SerializedName

/**
 * Answer to a gift-card payment settlement: the payment and PSP references.
 */
class SettlePaymentResponse(
        @SerializedName("data")
        var data: Data? = null
) {
    class Data(
            @SerializedName("paymentRef")
            var paymentRef: String? = null,
            @SerializedName("pspPaymentRef")
            var pspPaymentRef: String? = null
    )
}
