package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One transaction sent to the accounting service; uuid is the app's key of the transaction.
 */
class TransactionDataRequestModel {
    @Expose
    @SerializedName("type_container")
    var typeContainer: TypeContainer? = null

    @Expose
    @SerializedName("amount")
    var amount: Long? = null

    @Expose
    @SerializedName("time")
    var time: Long? = null

    @Expose
    @SerializedName("uuid")
    var uuid: String? = null

    @Expose
    @SerializedName("terminal_name")
    var terminalName: String? = null

    @Expose
    @SerializedName("transaction_lat")
    var transactionLat: Float? = null

    @Expose
    @SerializedName("transaction_long")
    var transactionLong: Float? = null

    @Expose
    @SerializedName("category")
    var category: String? = null

    @Expose
    @SerializedName("enrich_type")
    var enrichType: EnrichType? = null

    @Expose
    @SerializedName("tags")
    var tags: List<String>? = null

    @Expose
    @SerializedName("note")
    var note: String? = null

    inner class TypeContainer {
        @Expose
        @SerializedName("type_id")
        var typeId: Int? = null

        @Expose
        @SerializedName("unique_key")
        var uniqueKey: String? = null
    }
}
