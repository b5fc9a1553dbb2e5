/*
 * Holds one charge item as mapped by Gson, with each property read from the JSON key named in its
 * SerializedName annotation.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Only isActivate can be changed after parsing; traffic and price are declared nullable.
 */
data class ShakeChargeModel(
    @SerializedName("isActivate") var isActivate: Boolean,
    @SerializedName("isDirectCharge") val isDirectCharge: Boolean,
    @SerializedName("isAmazing") val isAmazing: Boolean,
    @SerializedName("simNumber") val simNumber: String,
    @SerializedName("operator") val operator: String,
    @SerializedName("operatorSimType") val operatorSimType: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("productName") val productName: String,
    @SerializedName("vendorId") val vendorId: String,
    @SerializedName("traffic") val traffic: String?,
    @SerializedName("price") val price: Int?,
    @SerializedName("finalPrice") val finalPrice: Int
)
