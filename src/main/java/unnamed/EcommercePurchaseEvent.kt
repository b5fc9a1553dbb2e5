/*
 * Analytics event for a purchase; currency defaults to USD and every other field is optional,
 * defaulting to null.
 */
package unnamed

data class EcommercePurchaseEvent(val currency: String = "USD",
                                  val value: Double? = null, val transactionId: String? = null, val tax: Double? = null,
                                  val shipping: Double? = null, val coupon: String? = null, val location: String? = null,
                                  val transactionType: Int? = null) : AnalyticsEvent
