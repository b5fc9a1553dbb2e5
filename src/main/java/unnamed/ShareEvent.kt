/*
 * Analytics event compared by value over three nullable strings. equals checks all three fields,
 * and hashCode folds them with multiplier 31, counting null as 0, so equal events hash equally.
 * toString lists all three fields.
 */
package unnamed

public class ShareEvent(val contentType: String? = null, val itemId: String? = null, val method: String? = null) : AnalyticsEvent {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ShareEvent) return false

        if (contentType != other.contentType) {
            return false
        }
        if (itemId != other.itemId) {
            return false
        }
        if (method != other.method) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Example: with all three fields null the hash is 0, and with only method set it equals
        // method.hashCode().
        var result = contentType?.hashCode() ?: 0
        result = result * 31 + (itemId?.hashCode() ?: 0)
        result = result * 31 + (method?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShareEvent(contentType=$contentType, itemId=$itemId, method=$method)"
    }

}
