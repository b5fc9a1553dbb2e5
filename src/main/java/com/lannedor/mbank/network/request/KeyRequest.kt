package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KeyRequest {
    @Expose
    @SerializedName("symmetricKey")
    var symmetricKey: String? = null
}
