package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lannedor.mbank.network.BaseModel.BaseResponse

/**
 * Whether the national code has an account at the bank, and whether the mobile number is
 * registered to that national code.
 */
class CheckNationalCodeResponse : BaseResponse() {
    @Expose
    @SerializedName("have_account")
    var haveAccount: Boolean? = null

    @Expose
    @SerializedName("is_connected")
    var isConnected: Boolean? = null
}
