/*
 * Generic Gson envelope carrying an optional payload, status byte and message, each null when
 * absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class BambooBaseResponse<T>(
    @SerializedName("data")
    val data : T?=null,
    @SerializedName("status")
    val status : Byte?=null,
    @SerializedName("message")
    val message : BambooMessage?=null
)
