package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ClubRequest {
    @Expose
    @SerializedName("cif")
    var cif: String? = null
}
