package unnamed;

import com.sahandrc.calendar.PersianCalendar;

/**
 * The app's date: a Persian calendar whose year, month (1-12) and day are the Persian ones.
 */
public class CalendarDate extends PersianCalendar {

    // Saturday first, as the Persian week; the last one (Friday) is the weekend.
    private static final String[] WEEKDAY_NAMES = {"شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه",
            "پنجشنبه", "جمعه"};

    /** Years below this are Persian ones (the app's Gregorian dates are from 1970 on). */
    private static final int FIRST_GREGORIAN_YEAR = 1700;

    public CalendarDate() {
        super();
    }

    /** The start (midnight) of that Persian day. */
    public void setDate(int year, int month, int day) {
        setPersianDate(year, month, day);
        set(HOUR_OF_DAY, 0);
        set(MINUTE, 0);
        set(SECOND, 0);
        set(MILLISECOND, 0);
    }

    /**
     * Calendar.set(year, month, day), which is final, sets YEAR, MONTH and DAY_OF_MONTH; the callers give it a
     * Persian date (month 1-12). A Persian year is turned into the Gregorian date here, keeping the time of day;
     * months and days out of range roll over as in setPersianDate (day 0 is the month before's last).
     */
    @Override
    protected void computeTime() {
        if (isSet(YEAR) && internalGet(YEAR) < FIRST_GREGORIAN_YEAR) {
            setPersianDate(internalGet(YEAR), internalGet(MONTH), internalGet(DAY_OF_MONTH));
        }
        super.computeTime();
    }

    public void addPersian(int field, int amount) {
        addPersianDate(field, amount);
    }

    public int getYear() {
        return getPersianYear();
    }

    public int getMonth() {
        return getPersianMonth();
    }

    public int year() {
        return getPersianYear();
    }

    public int month() {
        return getPersianMonth();
    }

    public String yearText() {
        return String.valueOf(getPersianYear());
    }

    public String getMonthName() {
        return getPersianMonthName();
    }

    public String monthName() {
        return getPersianMonthName();
    }

    public String getWeekdayName() {
        return WEEKDAY_NAMES[get(DAY_OF_WEEK) % 7];
    }

    public String dayOfWeek() {
        return getWeekdayName();
    }

    public boolean isLeapYear() {
        return isPersianLeapYear();
    }

    /** yyyy/mm/dd */
    public String getShortDateString() {
        return getPersianShortDate();
    }

    public String getFormattedDate() {
        return getPersianShortDate();
    }

    public String format() {
        return getPersianShortDate();
    }

    public String toDateString() {
        return getPersianShortDate();
    }

    public String getLongDateString() {
        return getPersianLongDate();
    }

    public long toMillis() {
        return getTimeInMillis();
    }

    public long getMillis() {
        return getTimeInMillis();
    }

    /** The time zone's offset from UTC at this time, in milliseconds. */
    public int getZoneOffset() {
        return get(ZONE_OFFSET) + get(DST_OFFSET);
    }

    public int getTimeZoneOffset() {
        return getZoneOffset();
    }
}
