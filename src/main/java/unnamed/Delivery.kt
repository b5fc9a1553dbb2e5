/*
 * Gson model of a delivery record. Each property is bound by SerializedName to the JSON key of the
 * same name and defaults to null, so an absent key leaves it null. Created and modified stay
 * unparsed strings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Delivery(@SerializedName("id")
                    val id: Long? = null,
                    @SerializedName("city")
                    val city: Long? = null,
                    @SerializedName("address")
                    val address: String? = null,
                    @SerializedName("branchCode")
                    val branchCode: Long? = null,
                    @SerializedName("status")
                    val status: Long? = null,
                    @SerializedName("postalCode")
                    val postalCode: Long? = null,
                    @SerializedName("created")
                    val created: String? = null,
                    @SerializedName("modified")
                    val modified: String? = null)
