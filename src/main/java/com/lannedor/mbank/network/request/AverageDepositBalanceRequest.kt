/*
 * Gson request body with the keys deposits and session. Both fields stay null until the caller
 * sets them.
 */
package com.lannedor.mbank.network.request

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class AverageDepositBalanceRequest {
    @SerializedName("deposits")
    var deposits: ArrayList<String>? = null

    @SerializedName("session")
    var session: String? = null

}
