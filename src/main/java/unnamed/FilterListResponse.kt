package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Values of one kala-card merchant filter (business types, provinces, installment plans).
 */
class FilterListResponse : BaseResponse() {
    @SerializedName("items")
    var items: List<String>? = null
}
