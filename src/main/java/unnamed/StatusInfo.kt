/*
 * Holds status fields read by Gson from the JSON keys actionKey, message and statusMessage, each
 * null when absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class StatusInfo(
    @SerializedName("actionKey")
    val actionKey: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("statusMessage")
    val statusMessage: String? = null
)
