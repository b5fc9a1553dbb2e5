/*
 * Reports month changes as a gravity and axis pair, and day selections.
 */
package com.lannedor.mbank.interfaces;

import com.sahandrc.calendar.PersianCalendar;

public interface CalenderActionListener {
    void onMonthChanged(int gravity, int axis);

    void onDaySelected(PersianCalendar persianCalendar);
}
