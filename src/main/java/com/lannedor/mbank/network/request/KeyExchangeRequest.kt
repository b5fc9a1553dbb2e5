package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of the key exchange: the symmetric-key JSON, encrypted with the server public key.
 */
class KeyExchangeRequest {
    @Expose
    @SerializedName("enc_body")
    var encBody: String? = null
}
