package com.lannedor.mbank.fragment

/**
 * One entry of a DateTimeEvent that CalenderFragment posts on the event bus; its callers read no
 * member of it.
 */
class CalendarEntry
