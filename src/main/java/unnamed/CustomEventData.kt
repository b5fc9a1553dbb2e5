/*
 * Holds an analytics event's optional action, channel and value, with a short toString.
 */
package unnamed

data class CustomEventData(
    val action: String? = null,
    val channel: String? = null,
    val value: String? = null
) : AnalyticsEvent {
    override fun toString() = "CustomEvent(action=$action, channel=$channel, value=$value)"
}
