/*
 * Stand-in for the persian-calendar library (com.sahandrc.calendar), written from this project's
 * calls; not served by any registry. Months are 1-based (1 = Farvardin ... 12 = Esfand), as the
 * callers' arithmetic expects. Leap years follow the arithmetic 33-year rule.
 */
package com.sahandrc.calendar;

import java.time.LocalDate;
import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    // Indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
    private static final String[] WEEKDAY_NAMES = {"یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنجشنبه",
            "جمعه", "شنبه"};

    // Epoch day (1970-01-01 = 0) of 1 Farvardin of year 1, anchored on 1 Farvardin 1400 = 2021-03-21.
    private static final long EPOCH = LocalDate.of(2021, 3, 21).toEpochDay() - daysBeforeYear(1400);

    public PersianCalendar() {
        super();
    }

    /** Days from 1 Farvardin of year 1 to 1 Farvardin of the given year. */
    private static long daysBeforeYear(long year) {
        long n = year - 1;
        return 365 * n + Math.floorDiv(8 * n + 29, 33);
    }

    private static boolean isLeap(long year) {
        return Math.floorMod(25 * year + 11, 33) < 8;
    }

    /** {year, month (1-12), day} of the calendar's current date in its time zone. */
    private int[] persianFields() {
        long d = LocalDate.of(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH)).toEpochDay() - EPOCH;
        long year = Math.floorDiv(33 * d, 12053) + 1;
        while (daysBeforeYear(year + 1) <= d) year++;
        while (daysBeforeYear(year) > d) year--;
        int dayOfYear = (int) (d - daysBeforeYear(year));
        if (dayOfYear < 186) {
            return new int[]{(int) year, dayOfYear / 31 + 1, dayOfYear % 31 + 1};
        }
        dayOfYear -= 186;
        return new int[]{(int) year, dayOfYear / 30 + 7, dayOfYear % 30 + 1};
    }

    /**
     * Sets the date and keeps the time of day. Months outside 1-12 and days past the month's end
     * roll over into the following months and years.
     */
    public void setPersianDate(int year, int month, int day) {
        long y = year + Math.floorDiv(month - 1, 12);
        int m = Math.floorMod(month - 1, 12);
        long epochDay = EPOCH + daysBeforeYear(y) + (m < 6 ? 31 * m : 186 + 30 * (m - 6)) + day - 1;
        LocalDate date = LocalDate.ofEpochDay(epochDay);
        set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    public int getPersianYear() {
        return persianFields()[0];
    }

    public int getPersianMonth() {
        return persianFields()[1];
    }

    public int getPersianDay() {
        return persianFields()[2];
    }

    public String getPersianMonthName() {
        return MONTH_NAMES[getPersianMonth() - 1];
    }

    public String getPersianWeekDayName() {
        return WEEKDAY_NAMES[get(DAY_OF_WEEK) - 1];
    }

    public boolean isPersianLeapYear() {
        return isLeap(getPersianYear());
    }

    /** yyyy/mm/dd */
    public String getPersianShortDate() {
        int[] f = persianFields();
        return f[0] + "/" + (f[1] < 10 ? "0" : "") + f[1] + "/" + (f[2] < 10 ? "0" : "") + f[2];
    }

    /** weekday, day, month name, year */
    public String getPersianLongDate() {
        int[] f = persianFields();
        return WEEKDAY_NAMES[get(DAY_OF_WEEK) - 1] + " " + f[2] + " " + MONTH_NAMES[f[1] - 1] + " " + f[0];
    }

    /**
     * YEAR and MONTH move in Persian years and months, keeping the day (a day past the new month's
     * end rolls over); any other field is added as Calendar.add does.
     */
    public void addPersianDate(int field, int amount) {
        if (field == YEAR || field == MONTH) {
            int[] f = persianFields();
            setPersianDate(f[0] + (field == YEAR ? amount : 0), f[1] + (field == MONTH ? amount : 0), f[2]);
        } else {
            add(field, amount);
        }
    }
}
