package unnamed;

/** Persian month names and leap years. */
public class PersianCalendarUtils {

    /** Name of month 1 (Farvardin) to 12 (Esfand). */
    public static String getMonthName(int month) {
        CalendarDate date = new CalendarDate();
        date.setPersianDate(1400, month, 1);
        return date.getPersianMonthName();
    }

    public static boolean isLeapYear(int year) {
        CalendarDate date = new CalendarDate();
        date.setPersianDate(year, 1, 1);
        return date.isPersianLeapYear();
    }
}
