package com.lannedor.mbank.network.response

import com.google.gson.annotations.SerializedName

/**
 * The customer's bank club score.
 */
class ClubResponse {
    @SerializedName("score")
    var score: Int? = null
}
