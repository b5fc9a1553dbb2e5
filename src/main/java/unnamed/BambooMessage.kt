/*
 * Holds a code and two message texts, which Gson binds to the JSON keys of the same names.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class BambooMessage(
    @SerializedName("code") val code: String,
    @SerializedName("message") private val message: String,
    @SerializedName("displayMessage") val displayMessage: String
)
