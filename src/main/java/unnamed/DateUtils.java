/*
 * Date helpers for a Persian-calendar banking app, built around CalendarDate objects and plain
 * epoch milliseconds. They convert timestamps into display strings (relative Today/Yesterday
 * labels, short or long dates, times, or month titles), compute day and Persian-month boundaries,
 * and build the list of months back to the first stored transaction, asking TransactionRepository
 * to sync each month as it is added. Three static calendars (work, today, yesterday) are shared
 * state that initCalendars rebuilds from the current clock; formatDateTime reads them and
 * overwrites workCalendar, so calls are not independent of each other.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.PersianCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * Date utility class for managing application dates.
 */

public class DateUtils {

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
    }

    /**
     * Shared 24-hour "HH:mm" formatter for every time part, e.g. 09:05; as a static
     * SimpleDateFormat it is used by all callers at once.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.UK);
    public static CalendarDate workCalendar;
    public static CalendarDate todayCalendar;
    public static CalendarDate yesterdayCalendar;

    /**
     * Linear scan by title; returns false as soon as any existing item has the same title, and
     * true for an empty list.
     */
    public static boolean isUniqueMonth(List<MonthItem> monthItems, String month) {
        for (MonthItem monthItem : monthItems) {
            if (monthItem.getTitle().equals(month))
                return false;
        }
        return true;
    }

    /**
     * Mutates and returns the same object, adding exact multiples of 86,400,000 ms rather than
     * calendar days, e.g. days = -1 moves back 24 hours.
     */
    public static CalendarDate addDays(CalendarDate c, int days) {
        c.setTimeInMillis(c.getTimeInMillis() + (86_400_000L * days));
        return c;
    }

    public static String nowString() {
        return String.valueOf(nowMillis());
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * initCalendars is called first, as in many methods here, so the shared calendars match the
     * current clock. Hours 6 to 10 give morning, 11 to 14 afternoon, 20 and later evening, and
     * anything else, e.g. 16:00 or 03:00, falls to the generic greeting.
     */
    public static String getGreeting() {
        initCalendars();
        CalendarDate calendar = new CalendarDate();
        calendar.setTimeInMillis(nowMillis());

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (currentHour >= 6 && currentHour <= 10)
            return MBankApplication.appContext.getResources().getString(R.string.good_morning);
        else if (currentHour >= 11 && currentHour <= 14)
            return MBankApplication.appContext.getResources().getString(R.string.good_afternoon);
        else if (currentHour >= 20 && currentHour <= 24)
            return MBankApplication.appContext.getResources().getString(R.string.good_evening);
        else
            return MBankApplication.appContext.getResources().getString(R.string.good_day);
    }

    /**
     * Keeps the local date in the default time zone and sets the last millisecond of that day,
     * 23:59:59.999.
     */
    public static long endOfDay(long timeStamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime().getTime();
    }

    /**
     * Adds num * multiplier units of the given Calendar field in Persian terms, e.g. type MONTH,
     * num 2, multiplier 3 adds six months; from is copied and left unchanged.
     */
    public static CalendarDate addPeriod(CalendarDate from, int type, int num, int multiplier) {
        DateUtils.initCalendars();

        CalendarDate to = new CalendarDate();
        to.setTimeInMillis(from.getTimeInMillis());
        to.addPersian(type, num * multiplier);

        //check corner cases
        if (type == Calendar.MONTH) {
            // For month steps starting on day 31, a result on a day below 30 is pulled back by its
            // own day count, landing on the last day of the preceding month; e.g. a result on day
            // 1 moves back one day.
            if (from.getPersianDay() == 31 && to.getPersianDay() < 30) {
                to.addPersian(Calendar.DAY_OF_YEAR, -to.getPersianDay());
            }
        }
        return to;
    }

    public static CalendarDate createMonthStart(int year, int month) {
        DateUtils.initCalendars();
        CalendarDate c = new CalendarDate();
        c.setPersianDate(year, month, 1);
        return c;
    }

    public static String formatTime(long timestamp, TimeShowType type) {
        return formatDate(timestamp, type, true);
    }

    public static String formatDate(long timestamp, TimeShowType type, boolean relative) {
        return formatDateTime(new Date(timestamp), type, relative);
    }

    /**
     * TIME_ONLY returns just "HH:mm" before any shared calendar is touched. Otherwise the day part
     * is Today or Yesterday when relative is set and the short date string matches, else a format
     * chosen by type; date-time types then append two spaces and the time.
     */
    public static String formatDateTime(Date date, TimeShowType type, boolean relative) {
        DateUtils.initCalendars();
        if (TimeShowType.TIME_ONLY.equals(type)) {
            return timeFormat.format(date);
        }

        StringBuilder builder = new StringBuilder();

        // day part
        workCalendar.setTime(date);

        if (relative && isSameDay(todayCalendar, workCalendar)) {
            builder.append(MBankApplication.appContext.getString(R.string.today));
        } else if (relative && isSameDay(yesterdayCalendar, workCalendar)) {
            builder.append(MBankApplication.appContext.getString(R.string.yesterday));
        } else {
            switch (type) {
                case SHORT_DATE:
                case SHORT_DATE_TIME:
                    builder.append(workCalendar.getShortDateString());
                    break;
                case LONG_DATE:
                case LONG_DATE_TIME:
                    builder.append(workCalendar.getLongDateString());
                    break;
                case SHORT_DATE_TIME_WITH_WEEKDAY:
                    builder.append(workCalendar.getWeekdayName()).append("  ").append(workCalendar.getShortDateString());
                    break;
                default:
                    break;
            }
        }

        // time part
        if (TimeShowType.SHORT_DATE_TIME.equals(type)
                || TimeShowType.LONG_DATE_TIME.equals(type)
                || TimeShowType.SHORT_DATE_TIME_WITH_WEEKDAY.equals(type)) {
            builder.append("  ").append(timeFormat.format(date));
        }

        if (TimeShowType.YEAR_AND_MONTH.equals(type)) {
            // YEAR_AND_MONTH discards any day label built above, even Today, and replaces it with
            // the Persian month name and year.
            builder.delete(0, builder.length());
            builder.append(workCalendar.getPersianMonthName()).append(" ").append(workCalendar.getPersianYear());
        }
        return builder.toString();
    }

    /**
     * formatTime passes relative = true, but YEAR_AND_MONTH overrides the day label, so the title
     * is always month and year.
     */
    public static MonthItem toMonthItem(@NotNull TransactionHistory t) {
        long date = t.getDate();
        CalendarDate cal = DateUtils.calendarOf(date);

        MonthItem item = new MonthItem();
        item.setTitle(DateUtils.formatTime(date, TimeShowType.YEAR_AND_MONTH));
        item.setCalendar(cal);
        return item;
    }

    /**
     * Steps a calendar from the current time back one Persian month per pass, keeping the day of
     * month, until it is no longer after startTime. Each new month title gives one item and one
     * syncMonth call; repeated titles are skipped. Items come out newest first.
     */
    public static ArrayList<MonthItem> buildMonthList(Long startTime) {
        ArrayList<MonthItem> monthItems = new ArrayList<>();

        CalendarDate start = new CalendarDate();
        CalendarDate now = new CalendarDate();
        start.setTimeInMillis(startTime);
        now.setTimeInMillis(DateUtils.nowMillis());
        // walk back month by month from now to the start time
        while (now.after(start)) {
            long time = now.getTimeInMillis();
            String timeStr = DateUtils.formatTime(time, TimeShowType.YEAR_AND_MONTH);
            if (isUniqueMonth(monthItems, timeStr)) {
                CalendarDate date = DateUtils.calendarOf(time);
                MonthItem monthItem = new MonthItem();
                monthItem.setTitle(timeStr);
                monthItem.setCalendar(date);

                monthItems.add(monthItem);

                TransactionRepository.getInstance().syncMonth(monthItem.getYear(), monthItem.getMonth(), monthItem.getTitle());
            }
            if (now.getPersianMonth() > 1) {
                now.setPersianDate(now.getPersianYear(), now.getPersianMonth() - 1, now.getPersianDay());
            } else {
                int year = now.getPersianYear() - 1;
                // Moving from month 1 into month 12 of the previous year sets the day to 30 in a
                // leap year and 29 otherwise, the length of that month.
                int day = PersianCalendarUtils.isLeapYear(year) ? 30 : 29;
                now.setPersianDate(year, 12, day);
            }
        }


        // The month the loop stopped in, which is at or before startTime, still gets an item and a
        // sync if its title is new.
        long time = now.getTimeInMillis();
        String timeStr = DateUtils.formatTime(time, TimeShowType.YEAR_AND_MONTH);
        if (isUniqueMonth(monthItems, timeStr)) {
            CalendarDate date = DateUtils.calendarOf(time);
            MonthItem monthItem = new MonthItem();
            monthItem.setTitle(timeStr);
            monthItem.setCalendar(date);

            monthItems.add(monthItem);

            TransactionRepository.getInstance().syncMonth(monthItem.getYear(), monthItem.getMonth(), monthItem.getTitle());
        }

        if (now.getPersianMonth() > 1) {
            now.setPersianDate(now.getPersianYear(), now.getPersianMonth() - 1, now.getPersianDay());
        } else {
            now.setPersianDate(now.getPersianYear() - 1, 12, now.getPersianDay());
        }

        return monthItems;
    }

    /**
     * Returns {start, end}: start is local midnight on day 1 of the Persian month, reached by
     * stepping back the current hour, minute, second and millisecond.
     */
    public static long[] monthRangeMillis(int year, int month) {
        DateUtils.initCalendars();

        // assemble start time of month
        CalendarDate startTime = new CalendarDate();
        startTime.setPersianDate(year, month, 1);
        startTime.addPersian(Calendar.HOUR, -startTime.get(Calendar.HOUR_OF_DAY));
        startTime.addPersian(Calendar.MINUTE, -startTime.get(Calendar.MINUTE));
        startTime.addPersian(Calendar.SECOND, -startTime.get(Calendar.SECOND));
        startTime.addPersian(Calendar.MILLISECOND, -startTime.get(Calendar.MILLISECOND));

        // assemble end time of the month
        CalendarDate endTime = new CalendarDate();
        endTime.setPersianDate(year, month, 1);
        endTime.setPersianDate(year, month, DateUtils.daysInMonth(endTime));
        // These four adds carry the clock up to the next midnight, so the end is the first instant
        // after the month's last day; e.g. 14:25:30.400 becomes 14:25:31, then 14:26:00, then
        // 15:00, then adds (24 - 15) % 24 = 9 hours to reach 00:00.
        endTime.add(Calendar.MILLISECOND, 1000 - endTime.get(Calendar.MILLISECOND));
        endTime.add(Calendar.SECOND, 60 - endTime.get(Calendar.SECOND));
        endTime.add(Calendar.MINUTE, 60 - endTime.get(Calendar.MINUTE));
        endTime.add(Calendar.HOUR, (24 - endTime.get(Calendar.HOUR_OF_DAY)) % 24);

        long[] result = new long[2];
        result[0] = startTime.getTimeInMillis();
        result[1] = endTime.getTimeInMillis();
        return result;
    }

    /**
     * Persian month lengths: months 1 to 6 have 31 days, 7 to 11 have 30, and 12 has 30 in a leap
     * year and 29 otherwise.
     */
    public static int daysInMonth(CalendarDate calendar) {
        if (calendar.getPersianMonth() <= 6) {
            return 31;
        } else if (calendar.getPersianMonth() == 12
                && !calendar.isPersianLeapYear()) {
            return 29;
        } else {
            return 30;
        }
    }

    public static CalendarDate calendarOf(long milis) {
        DateUtils.initCalendars();
        CalendarDate date = new CalendarDate();
        date.setTimeInMillis(milis);
        return date;
    }

    @NonNull
    public static Long getFirstMonthStart() {

        // Reads the oldest transaction by ascending DATE; an empty table makes the current month's
        // start the default.
        DatabaseQuery2<TransactionHistory> query = DatabaseQuery2.from(TransactionHistory.class);
        query.orderBy("DATE ASC");
        TransactionHistory transactionHistory = query.first();

        long firstTransaction = transactionHistory != null ? transactionHistory.getDate() : DateUtils.getCurrentMonthStart();
        // The chosen date is passed to PreferenceStore, and whatever time it returns is reduced to
        // the first day of its Persian month at day start.
        long statTime = PreferenceStore.getTabHistoryStartTime(firstTransaction);

        CalendarDate calendar = DateUtils.calendarOf(statTime);

        int month = calendar.getPersianMonth();
        int year = calendar.getPersianYear();
        CalendarDate now = new CalendarDate();
        now.setPersianDate(year, month, 1);

        return toDayStartMillis(now);
    }

    /**
     * Takes the current time, moves to day 1 of its Persian month and drops the time of day
     * through toDayStartMillis.
     */
    public static long getCurrentMonthStart() {
        CalendarDate now = DateUtils.calendarOf(System.currentTimeMillis());
        int month = now.getPersianMonth();
        now.setPersianDate(now.getPersianYear(), month, 1);
        return toDayStartMillis(now);
    }

    /**
     * Same as startOfDay but one millisecond past local midnight.
     */
    public static long startOfDayPlusOne(long timeStamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        return calendar.getTime().getTime();
    }

    public static long startOfDay(long timeStamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * Adding the zone offset measures the remainder from local midnight; e.g. at local 10:00 the
     * remainder is 36,000,000 ms, so exactly ten hours are subtracted.
     */
    public static long toDayStartMillis(CalendarDate c) {
        long time = c.getTimeInMillis();
        return time - ((time + c.getZoneOffset()) % 86400000L);
    }

    public static CalendarDate getTodayStart() {
        DateUtils.initCalendars();
        CalendarDate today = new CalendarDate();
        today.setTimeInMillis(nowMillis());
        today.addPersian(Calendar.HOUR, -today.get(Calendar.HOUR_OF_DAY));
        today.addPersian(Calendar.MINUTE, -today.get(Calendar.MINUTE));
        today.addPersian(Calendar.SECOND, -today.get(Calendar.SECOND));
        today.addPersian(Calendar.MILLISECOND, -today.get(Calendar.MILLISECOND));

        return today;
    }

    /**
     * Replaces all three shared calendars with new ones at the current time, and yesterday is then
     * set 24 hours earlier; relative labels in formatDateTime depend on this being run first.
     */
    public static void initCalendars() {
        workCalendar = new CalendarDate();
        todayCalendar = new CalendarDate();
        yesterdayCalendar = new CalendarDate();
        addDays(yesterdayCalendar, -1);
    }

    /**
     * Scans every entry in PersianCalendarView.eventDays and matches by calendar day only,
     * ignoring time.
     */
    public static boolean isHoliday(CalendarDate workCalendar) {

        for (CalendarDate holiday : PersianCalendarView.eventDays) {
            if (isSameDay(holiday, workCalendar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two calendars count as the same day when their short date strings are equal, so the time of
     * day never affects the result.
     */
    public static boolean isSameDay(CalendarDate c1, CalendarDate c2) {
        return c1.getShortDateString().equals(c2.getShortDateString());
    }

    /**
     * Returns the first event day on the same date as the given calendar, or null when none
     * matches.
     */
    public static CalendarDate findHoliday(CalendarDate workCalendar) {
        for (CalendarDate holiday : PersianCalendarView.eventDays) {
            if (isSameDay(holiday, workCalendar)) {
                return holiday;
            }
        }
        return null;
    }

    /**
     * Plain millisecond arithmetic with fixed 24-hour days, e.g. days = 2 adds 172,800,000.
     */
    public static long addDaysMillis(long local, int days) {
        return local + (86_400_000L * days);
    }

}
