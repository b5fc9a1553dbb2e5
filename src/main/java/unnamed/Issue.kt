/*
 * Gson model of an issue record: each property reads the JSON key of the same name through
 * SerializedName and is nullable with a null default, so absent keys stay null; created and
 * modified are kept as raw strings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Issue(@SerializedName("id") val id: Int? = null,
                 @SerializedName("reason") val reason: Int? = null,
                 @SerializedName("nationalID") val nationalID: Long? = null,
                 @SerializedName("pan") val pan: String? = null,
                 @SerializedName("depositNumber") val depositNumber: String? = null,
                 @SerializedName("path") val path: String? = null,
                 @SerializedName("status") val status: Int? = null,
                 @SerializedName("created") val created: String? = null,
                 @SerializedName("modified") val modified: String? = null)
