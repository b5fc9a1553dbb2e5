/*
 * Gson fills each field from the JSON key in its SerializedName. Outside code can read only
 * paymentRef and balance, and balance may be null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class BambooCardTransferResponse(

    @SerializedName("rrn")
    private val rrn: String,

    @SerializedName("maskedCard")
    private val maskedCard: String,

    @SerializedName("hashedCard")
    private val hashedCard: String,

    @SerializedName("destinationNumber")
    private val destinationNumber: String,

    @SerializedName("paymentRef")
    val paymentRef: String,

    @SerializedName("transactionDatetime")
    private val transactionDatetime: String,

    @SerializedName("balance")
    val balance: Long?
)
