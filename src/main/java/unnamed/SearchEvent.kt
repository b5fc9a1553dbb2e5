/*
 * Analytics event that carries an optional search term, which defaults to null.
 */
package unnamed

data class SearchEvent(val searchTerm: String? = null): AnalyticsEvent
