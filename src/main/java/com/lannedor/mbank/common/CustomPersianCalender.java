package com.lannedor.mbank.common;

import com.sahandrc.calendar.PersianCalendar;

/**
 * The app's Persian calendar for event dates (TimeUtil.getEventDay); it adds nothing to
 * PersianCalendar, whose month arithmetic rolls a day past the month end into the next month.
 */
public class CustomPersianCalender extends PersianCalendar {

    public CustomPersianCalender() {
        super();
    }
}
