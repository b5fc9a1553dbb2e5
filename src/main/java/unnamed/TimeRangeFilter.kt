/*
 * Holds a mutable time range with optional start, end and label.
 */
package unnamed

class TimeRangeFilter(var startTime: Long?, var label: String?, var endTime: Long?)
