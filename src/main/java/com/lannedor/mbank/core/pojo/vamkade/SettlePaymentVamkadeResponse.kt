package com.lannedor.mbank.core.pojo.vamkade

import com.google.gson.annotations.SerializedName

class SettlePaymentVamkadeResponse(
        @SerializedName("pspPaymentRef")
        var pspPaymentRef: String? = null
)
