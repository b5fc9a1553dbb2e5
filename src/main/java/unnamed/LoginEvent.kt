/*
 * Analytics event recording a login with an optional method label.
 */
package unnamed

data class LoginEvent(val method: String? = null) : AnalyticsEvent
