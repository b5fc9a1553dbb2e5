/*
 * Request body for checking a payment; Gson writes each property under its annotated name, the two
 * ids as numbers.
 */
package com.lannedor.mbank.network.openDeposit.checkPayment

import com.google.gson.annotations.SerializedName

class CheckPaymentRequest(
        @field:SerializedName("token")
        var token: String,
        @field:SerializedName("paymentRef")
        var paymentRef: String,
        @field:SerializedName("payBoomToken")
        var payBoomToken: String,
        @field:SerializedName("orderId")
        var orderId: Int, @field:SerializedName("merchantAccountId")
        var merchantAccountId: Int
)
