/*
 * Gson-mapped settle-payment request of five non-null strings; each JSON key is fixed by
 * @SerializedName, so renaming a property leaves the wire key unchanged.
 */
package com.lannedor.mbank.core.pojo.vamkade

import com.google.gson.annotations.SerializedName

class SettlePaymentVamkadeRequest(
        @SerializedName("payBoomToken")
        var payBoomToken: String,
        @SerializedName("paymentRef")
        var paymentRef: String,
        @SerializedName("orderId")
        var orderId: String,
        @SerializedName("merchantAccountId")
        var merchantAccountId: String,
        @SerializedName("uuid")
        var uuid: String
)
