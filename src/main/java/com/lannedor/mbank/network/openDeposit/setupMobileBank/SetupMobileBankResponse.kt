package com.lannedor.mbank.network.openDeposit.setupMobileBank

import com.google.gson.annotations.SerializedName
import unnamed.BaseResponse

/**
 * The mobile-bank username made for a deposit opened online.
 */
class SetupMobileBankResponse : BaseResponse() {
    @SerializedName("username")
    var username: String? = null
}
