package com.lannedor.mbank.network.openDeposit.generateCardPin

import com.google.gson.annotations.SerializedName
import unnamed.BaseResponse

/**
 * First PIN and cvv2 of the card of a deposit opened online.
 */
class GenerateCardPinResponse : BaseResponse() {
    @SerializedName("pin")
    var pin: String? = null

    @SerializedName("cvv2")
    var cvv2: String? = null
}
