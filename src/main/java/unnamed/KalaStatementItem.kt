package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One transaction of a kala card statement.
 */
class KalaStatementItem {
    @Expose
    @SerializedName("amount")
    var amount: Long? = null

    @Expose
    @SerializedName("ref_num")
    var refNum: String? = null

    /** Milliseconds since the epoch, as text. */
    @Expose
    @SerializedName("date")
    var date: String? = null
}
