package unnamed

/**
 * An event for the analytics log (AnalyticsTracker): custom events, errors, logins, purchases and
 * the other event data classes.
 */
interface AnalyticsEvent
