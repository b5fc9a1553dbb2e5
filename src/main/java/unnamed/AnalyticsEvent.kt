package unnamed

import com.lannedor.mbank.firebase.model.CustomEvent

/**
 * An event for the analytics log (AnalyticsTracker): custom events, errors, logins, purchases and
 * the other event data classes. Each is also a CustomEvent.AnalyticsEvent, the type the tracker
 * takes.
 */
interface AnalyticsEvent : CustomEvent.AnalyticsEvent
