/*
 * Gson model of a paged issuance-status list. offset and length are parsed but kept private, and
 * only data is exposed.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class IssuanceCardListResponse(
    @SerializedName("offset")
    private val offset: Long? = null,
    @SerializedName("length")
    private val length: Long? = null,
    @SerializedName("data")
    val data: List<IssuanceStatus>? = null
)
