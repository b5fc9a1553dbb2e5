package com.lannedor.mbank.view.openDepositView.pojo

import com.google.gson.annotations.SerializedName

/**
 * State of the customer's online deposit opening, with a message to show.
 */
class OpenDepositStatusResponse(
        @SerializedName("status")
        var status: String? = null,
        @SerializedName("message")
        var message: String? = null
)
