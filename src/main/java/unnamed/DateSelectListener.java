package unnamed;

/**
 * Told of the date picked on PersianCalendarView and of the month it shows. Each screen overrides
 * the names it listens to; the others do nothing.
 */
public interface DateSelectListener {

    default void onDateSelected(CalendarDate date) {
        onDaySelected(date);
    }

    default void onDaySelected(CalendarDate date) {
    }

    default void onMonthChanged(int year, int month) {
        onYearMonthChanged(year, month);
    }

    default void onYearMonthChanged(int year, int month) {
    }
}
