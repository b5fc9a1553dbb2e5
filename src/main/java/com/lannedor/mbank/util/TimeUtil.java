/*
 * Formats dates and computes Persian-calendar ranges in a fixed GMT+03:30 time zone. The static
 * calendars persianCalendar, today and yesterday, and the two SimpleDateFormat instances, are
 * shared: getFormattedTime and getCardExpireDate change them on every call, so calls must not
 * overlap. The range helpers build fresh calendars, clear or round the time fields, and return
 * millisecond bounds for a month or a day. Month arithmetic uses getPersiaMonthLength, and the
 * event-day lookups search PersianCalendarView.eventDays by comparing short-date strings.
 */
package com.lannedor.mbank.util;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.common.CustomPersianCalender;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.view.PersianCalendarView;
import com.sahandrc.calendar.PersianCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Pattern used to parse the string form accepted by getFormattedTime(String, TimeShowType).
     */
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME_FORMAT_PATTERN = "HH:mm";
    private static PersianCalendar persianCalendar = new PersianCalendar(), today, yesterday;
    private static SimpleDateFormat dateFormat, timeFormat;
    /**
     * A fixed offset with no daylight-saving rules. The one-hour shifts for months 1–6 in
     * getDayDateRange are applied by hand on top of it.
     */
    public static TimeZone iranTimeZone = TimeZone.getTimeZone("GMT+03:30");

    static {
        persianCalendar.setTimeZone(iranTimeZone);

        // today and yesterday are created here and refreshed to the current day on each
        // getFormattedTime call.
        today = new PersianCalendar();
        today.setTimeZone(iranTimeZone);

        yesterday = new PersianCalendar();
        yesterday.setTimeZone(iranTimeZone);
        addDay(yesterday, -1);

        // No time zone is set on these formatters, so they use the device default zone rather than
        // iranTimeZone.
        dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        timeFormat = new SimpleDateFormat(TIME_FORMAT_PATTERN);
    }


    /**
     * TIME_ONLY returns just HH:mm and never touches the shared calendars. Every other type goes
     * through the date-labelling path below.
     */
    public static String getFormattedTime(Date date, TimeShowType timeShowType) {
        if (TimeShowType.TIME_ONLY.equals(timeShowType))
            return timeFormat.format(date);

        StringBuilder dateText = new StringBuilder("");
        persianCalendar.setTime(date);
        // today is reset to now, and yesterday is set to exactly 24 hours earlier, on each call.
        // This keeps the labels correct after midnight even though the calendars were created only
        // once.
        today.setTimeInMillis(getCurrentDate());
        yesterday.setTimeInMillis(today.getTimeInMillis());
        addDay(yesterday, -1);

        // The today and yesterday labels replace the date for every type. The time is still
        // appended for the *_TIME types, so a date from yesterday with SHORT_DATE_TIME gives the
        // yesterday label, a space, then something like 14:05.
        if (isDaysAreEqual(today, persianCalendar)) {
            dateText.append(MBankApplication.appContext.getString(R.string.today));
        } else if (isDaysAreEqual(yesterday, persianCalendar)) {
            dateText.append(MBankApplication.appContext.getString(R.string.yesterday));
        } else {
            switch (timeShowType) {
                case SHORT_DATE:
                case SHORT_DATE_TIME:
                    dateText.append(persianCalendar.getPersianShortDate());
                    break;
                case LONG_DATE:
                case LONG_DATE_TIME:
                    dateText.append(persianCalendar.getPersianLongDate());
                    break;
            }
        }

        // Only the two *_TIME types get a space and the HH:mm time appended.
        if (TimeShowType.SHORT_DATE_TIME.equals(timeShowType) || TimeShowType.LONG_DATE_TIME.equals(timeShowType)) {
            dateText.append(" ").append(timeFormat.format(date));
        }

        return dateText.toString();
    }

    public static String getFormattedTime(long time, TimeShowType timeShowType) {
        return getFormattedTime(new Date(time), timeShowType);
    }

    /**
     * When parsing fails, this logs the stack trace and returns the time_parse_exception string
     * instead of throwing.
     */
    public static String getFormattedTime(String time, TimeShowType timeShowType) {
        String result;
        try {
            result = getFormattedTime(dateFormat.parse(time), timeShowType);

        } catch (ParseException e) {
            e.printStackTrace();
            result = MBankApplication.appContext.getResources().getString(R.string.time_parse_exception);

        }
        return result;
    }

    public static String getCardExpireDate(long time) {
        persianCalendar.setTimeInMillis(time);

        // The year is taken modulo 100, and it and the month are padded to two digits. A year
        // ending in 23 with month 4 gives "2304"; a year ending in 05 with month 11 gives "0511".
        String expireDate = String.format(Locale.ENGLISH, "%02d", persianCalendar.getPersianYear() % 100);
        expireDate += persianCalendar.getPersianMonth() < 10 ? ("0" + persianCalendar.getPersianMonth()) : (persianCalendar.getPersianMonth() + "");

        return expireDate;
    }

    /**
     * The string must be decimal milliseconds; Long.parseLong throws NumberFormatException
     * otherwise.
     */
    public static String getCardExpireDate(String time) {
        return getCardExpireDate(Long.parseLong(time));
    }


    public static long getCurrentDate() {
        return System.currentTimeMillis();
    }


    /**
     * Returns {start, end} in milliseconds. The start is midnight on day 1 of the given Persian
     * month, and the end is the midnight after its last day.
     */
    public static long[] getMonthDateRange(int year, int month) {
        long[] range = new long[2];

        PersianCalendar firstDay = new PersianCalendar();
        firstDay.setTimeZone(iranTimeZone);
        firstDay.setPersianDate(year, month, 1);

        // Subtracts each time field's current value, which clears the time of day to 00:00:00.000.
        firstDay.addPersianDate(Calendar.HOUR, -firstDay.get(Calendar.HOUR_OF_DAY));
        firstDay.addPersianDate(Calendar.MINUTE, -firstDay.get(Calendar.MINUTE));
        firstDay.addPersianDate(Calendar.SECOND, -firstDay.get(Calendar.SECOND));
        firstDay.addPersianDate(Calendar.MILLISECOND, -firstDay.get(Calendar.MILLISECOND));

        PersianCalendar lastDay = new PersianCalendar();
        lastDay.setTimeZone(iranTimeZone);
        lastDay.setPersianDate(year, month, 1);
        // The calendar is placed on day 1 first so that getPersiaMonthLength reads the target
        // month and leap year. It then jumps to that month's last day.
        lastDay.setPersianDate(year, month, getPersiaMonthLength(lastDay));

        // Each step carries into the next field up. For example, 13:20:15.400 goes +600 ms to
        // 13:20:16, +44 s to 13:21, +39 min to 14:00, then +(24−14)%24 = 10 h to 00:00 on the next
        // day. The %24 adds nothing when the hour is already 0.
        lastDay.add(Calendar.MILLISECOND, 1000 - lastDay.get(Calendar.MILLISECOND));
        lastDay.add(Calendar.SECOND, 60 - lastDay.get(Calendar.SECOND));
        lastDay.add(Calendar.MINUTE, 60 - lastDay.get(Calendar.MINUTE));
        lastDay.add(Calendar.HOUR, (24 - lastDay.get(Calendar.HOUR_OF_DAY)) % 24);

        range[0] = firstDay.getTimeInMillis();
        range[1] = lastDay.getTimeInMillis();


        return range;
    }

    /**
     * Returns {start, end} in milliseconds for the day containing the given time, 24 hours apart.
     */
    public static long[] getDayDateRange(long day) {
        long[] range = new long[2];
        PersianCalendar startDay = new PersianCalendar();
        startDay.setTimeZone(iranTimeZone);
        startDay.setTimeInMillis(day);

        startDay.addPersianDate(Calendar.HOUR, -startDay.get(Calendar.HOUR_OF_DAY));
        startDay.addPersianDate(Calendar.MINUTE, -startDay.get(Calendar.MINUTE));
        startDay.addPersianDate(Calendar.SECOND, -startDay.get(Calendar.SECOND));
        startDay.addPersianDate(Calendar.MILLISECOND, -startDay.get(Calendar.MILLISECOND));
        // In Persian months 1–6, the start is moved one hour earlier.
        if (startDay.getPersianMonth() <= 6) {
            startDay.addPersianDate(Calendar.HOUR, -1);
        }


        PersianCalendar endDay = new PersianCalendar();
        endDay.setTimeZone(iranTimeZone);
        // The rounding below moves the end from the start to the following day boundary.
        endDay.setTimeInMillis(startDay.getTimeInMillis());

        // Starting from midnight: +1000 ms gives 00:00:01, +59 s gives 00:01, +59 min gives 01:00,
        // and +23 h gives the next midnight. With no %24, a start at 23:00 carries to hour 0 and
        // then adds a full 24 h.
        endDay.add(Calendar.MILLISECOND, 1000 - endDay.get(Calendar.MILLISECOND));
        endDay.add(Calendar.SECOND, 60 - endDay.get(Calendar.SECOND));
        endDay.add(Calendar.MINUTE, 60 - endDay.get(Calendar.MINUTE));
        endDay.add(Calendar.HOUR, 24 - endDay.get(Calendar.HOUR_OF_DAY));

        // After the start was shifted to 23:00, the rounding lands two midnights ahead. Taking off
        // one hour here brings the end back to 23:00 on the next day.
        if (endDay.getPersianMonth() <= 6) {
            endDay.addPersianDate(Calendar.HOUR, -1);
        }

        range[0] = startDay.getTimeInMillis();
        range[1] = endDay.getTimeInMillis();


        return range;
    }

    public static boolean isDayIsFirstDayOfMonth(PersianCalendar persianCalendar) {
        return persianCalendar.getPersianDay() == 1;
    }

    public static boolean isDayIsLastDayOfMonth(PersianCalendar persianCalendar) {
        int lastDayNumber = getPersiaMonthLength(persianCalendar);
        return lastDayNumber == persianCalendar.getPersianDay();
    }

    /**
     * The product is computed in int arithmetic, so hour values beyond about ±596 overflow before
     * being added. The calendar is changed in place.
     */
    public static PersianCalendar addHour(PersianCalendar persianCalendar, int hour) {
        persianCalendar.setTimeInMillis(persianCalendar.getTimeInMillis() + hour * 3600 * 1000);
        return persianCalendar;
    }

    /**
     * Adds exact 24-hour steps to the calendar in place and returns the same object. That object
     * is not a copy.
     */
    public static PersianCalendar addDay(PersianCalendar persianCalendar, int day) {
        persianCalendar.setTimeInMillis(persianCalendar.getTimeInMillis() + day * 24 * 3600 * 1000L);
        return persianCalendar;
    }

    public static long addDay(long date, int day) {
        date += day * 24 * 3600 * 1000L;
        return date;
    }

    /**
     * Returns a new calendar in iranTimeZone set to day 1 of the given Persian month.
     */
    public static PersianCalendar getFirstDayOfMonth(int year, int month) {
        PersianCalendar day = new PersianCalendar();
        day.setTimeZone(iranTimeZone);
        day.setPersianDate(year, month, 1);
        return day;
    }

    /**
     * Changes the given calendar in place and returns it.
     */
    public static PersianCalendar getFirstDayOfMonth(PersianCalendar day) {
        day.setPersianDate(day.getPersianYear(), day.getPersianMonth(), 1);
        return day;
    }

    /**
     * From day 1, adding the month's length lands on day 1 of the next month. For example, month
     * 12 of a non-leap year is 29 days long, so the result is month 1 of the next year. The final
     * setPersianDate only makes sure the day is 1.
     */
    public static PersianCalendar getNextMonth(PersianCalendar day) {
        day.setPersianDate(day.getPersianYear(), day.getPersianMonth(), 1);
        addDay(day, getPersiaMonthLength(day));
        day.setPersianDate(day.getPersianYear(), day.getPersianMonth(), 1);
        return day;
    }

    /**
     * Compares formatted short dates, so the time of day is ignored.
     */
    public static boolean isDaysAreEqual(PersianCalendar day1, PersianCalendar day2) {
        return day1.getPersianShortDate().equals(day2.getPersianShortDate());
    }

    /**
     * Months 1–6 have 31 days and months 7–11 have 30. Month 12 has 30 days in a leap year and 29
     * otherwise.
     */
    public static int getPersiaMonthLength(PersianCalendar day) {
        return (day.getPersianMonth() <= 6) ? 31 : (((day.getPersianMonth() == 12) && (!day.isPersianLeapYear())) ? 29 : 30);
    }

    /**
     * Adds frequency * multiplier units of the field calendarField to a copy, leaving startDay
     * unchanged.
     */
    public static PersianCalendar getEventDay(PersianCalendar startDay, int calendarField, int frequency, int multiplier) {
        CustomPersianCalender eventDate = new CustomPersianCalender();
        eventDate.setTimeZone(iranTimeZone);
        eventDate.setTimeInMillis(startDay.getTimeInMillis());
        eventDate.addPersianDate(calendarField, frequency * multiplier);
        // When stepping by months from day 31 lands on a day below 30, subtracting that day number
        // moves back to the previous month's last day. For example, a result on month 8, day 1
        // becomes month 7, day 30.
        if ((calendarField == Calendar.MONTH) && (startDay.getPersianDay() == 31) && (eventDate.getPersianDay() < 30)) {
            eventDate.addPersianDate(Calendar.DAY_OF_YEAR, -eventDate.getPersianDay());
        }
        return eventDate;
    }

    /**
     * Returns a new calendar set to today's midnight in iranTimeZone.
     */
    public static PersianCalendar getTodayAtZeroTime() {
        PersianCalendar today = new PersianCalendar();
        today.setTimeZone(iranTimeZone);
        today.setTimeInMillis(TimeUtil.getCurrentDate());

        today.addPersianDate(Calendar.HOUR, -today.get(Calendar.HOUR_OF_DAY));
        today.addPersianDate(Calendar.MINUTE, -today.get(Calendar.MINUTE));
        today.addPersianDate(Calendar.SECOND, -today.get(Calendar.SECOND));
        today.addPersianDate(Calendar.MILLISECOND, -today.get(Calendar.MILLISECOND));


        return today;
    }

    /**
     * True as soon as any entry in PersianCalendarView.eventDays has the same short date.
     */
    public static boolean isDayEventDay(PersianCalendar day) {
        for (PersianCalendar dayItem : PersianCalendarView.eventDays) {
            if (TimeUtil.isDaysAreEqual(dayItem, day))
                return true;
        }

        return false;
    }

    /**
     * Returns the first matching entry in eventDays, or null when none matches.
     */
    public static PersianCalendar isEventDayExist(PersianCalendar persianCalendar) {
        for (PersianCalendar dayItem : PersianCalendarView.eventDays) {
            if (TimeUtil.isDaysAreEqual(dayItem, persianCalendar))
                return dayItem;
        }

        return null;
    }


}
