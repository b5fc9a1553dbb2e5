package unnamed;

/** Told of the day picked on a calendar and of the month it shows. */
public interface CalendarDayListener extends DateSelectListener {

    void onDaySelected(PersianDate day);

    void onMonthChanged(int year, int month);

    /** PersianCalendarView reports a CalendarDate; it is passed on as a PersianDate. */
    @Override
    default void onDaySelected(CalendarDate date) {
        PersianDate day = new PersianDate();
        day.setTimeInMillis(date.getTimeInMillis());
        onDaySelected(day);
    }
}
