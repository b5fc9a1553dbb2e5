/*
 * Gson maps each of the four mutable fields to a JSON key of the same name; orderId and amount
 * serialize as integers.
 */
package com.lannedor.mbank.core.pojo.giftCard.settlePayment

import com.google.gson.annotations.SerializedName

class SettlePaymentRequest(
    @SerializedName("token")
    var token: String,

    @SerializedName("invoicePaymentRef")
    var invoicePaymentRef: String,

    @SerializedName("orderId")
    var orderId: Int,

    @SerializedName("amount")
    var amount : Int
)
