package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckNationalCodeRequest {
    @Expose
    @SerializedName("national_code")
    var nationalCode: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null
}
