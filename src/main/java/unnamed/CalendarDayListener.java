package unnamed;

/** Told of the day picked on a calendar and of the month it shows. */
public interface CalendarDayListener {

    void onDaySelected(PersianDate day);

    void onMonthChanged(int year, int month);
}
