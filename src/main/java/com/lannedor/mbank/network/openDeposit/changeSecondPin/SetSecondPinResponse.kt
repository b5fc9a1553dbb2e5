/*
 * Reply to the second-PIN call: the base response plus a done string.
 */
package com.lannedor.mbank.network.openDeposit.changeSecondPin

import com.google.gson.annotations.SerializedName
import unnamed.BaseResponse

class SetSecondPinResponse : BaseResponse() {
    @SerializedName("done")
    var done: String? = null
}
