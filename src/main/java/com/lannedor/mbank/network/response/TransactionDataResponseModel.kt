package com.lannedor.mbank.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The accounting service's data for one transaction (by uuid): category, terminal, place, tags.
 */
class TransactionDataResponseModel {
    @Expose
    @SerializedName("uuid")
    var uuid: String? = null

    @Expose
    @SerializedName("is_error_occurred")
    var isErrorOccurred: Boolean = false

    @Expose
    @SerializedName("category")
    var category: String? = null

    @Expose
    @SerializedName("category_image_id")
    var categoryImageId: String? = null

    @Expose
    @SerializedName("terminal_name")
    var terminalName: String? = null

    @Expose
    @SerializedName("terminal_image_id")
    var terminalImageId: String? = null

    @Expose
    @SerializedName("transaction_lat")
    var transactionLat: Float? = null

    @Expose
    @SerializedName("transaction_long")
    var transactionLong: Float? = null

    @Expose
    @SerializedName("tags")
    var tags: List<String>? = null
}
