package com.lannedor.mbank.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lannedor.mbank.network.BaseModel.BaseResponse

class TransferReasonsResponse : BaseResponse() {
    @Expose
    @SerializedName("reasons")
    var reasonList: List<Reason>? = null

    class Reason {
        @Expose
        @SerializedName("code")
        var code: String? = null

        @Expose
        @SerializedName("description")
        var description: String? = null
    }
}
