package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The server's answer about one card issuance: the issuance itself and the message to show for
 * its current state.
 */
class IssuanceStatus(
    @SerializedName("issue")
    val issue: Issue? = null,
    @SerializedName("status_info")
    val statusInfo: StatusInfo? = null
) {
    class Issue(
        @SerializedName("issuance_id")
        val issuanceId: Int = 0,
        @SerializedName("status")
        val status: Int? = null,
        @SerializedName("pan")
        val pan: String? = null,
        @SerializedName("deposit_number")
        val depositNumber: String? = null
    )

    class StatusInfo(
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("status_message")
        val statusMessage: String? = null,
        @SerializedName("action_key")
        val actionKey: String? = null
    )
}
