package unnamed

/**
 * The same event type as [AnalyticsEvent], under the name some callers use.
 */
typealias AnalyticsEvent2 = AnalyticsEvent
