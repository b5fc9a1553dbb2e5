package com.lannedor.mbank.fragment

/**
 * Posted on the event bus by CalenderFragment once its auto-transfer status requests are done,
 * with the calendar entries it holds.
 */
abstract class DateTimeEvent {
    abstract val dateTimeEntries: MutableList<CalendarEntry?>?
}
