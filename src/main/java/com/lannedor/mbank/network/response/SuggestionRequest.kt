/*
 * Gson model holding one optional scope name, serialized as "ScopeName".
 */
package com.lannedor.mbank.network.response

import com.google.gson.annotations.SerializedName

class SuggestionRequest {

    @SerializedName("ScopeName")
    var scopeName: String? = null

}
