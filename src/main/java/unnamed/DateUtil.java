package unnamed;

import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.util.TimeUtil;
import com.orm.SugarRecord;
import com.sahandrc.calendar.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers of the screens: the current time, day bounds and Persian-calendar text, TimeUtil's
 * under the names these screens use. Times are epoch milliseconds.
 */
public class DateUtil {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long today() {
        return now();
    }

    public static long currentTime() {
        return now();
    }

    public static long getCurrentTime() {
        return now();
    }

    public static long getCurrentTimeMillis() {
        return now();
    }

    public static long getCurrentTimestamp() {
        return now();
    }

    public static long getCurrentDate() {
        return now();
    }

    public static String getCurrentDateTime() {
        return String.valueOf(now());
    }

    public static long getTodayDate() {
        return now();
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss", the form the server writes its times in.
     */
    public static String getServerTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeUtil.iranTimeZone);
        return format.format(new Date());
    }

    public static long addDays(long time, int days) {
        return TimeUtil.addDay(time, days);
    }

    /**
     * The first millisecond of the day of time.
     */
    public static long startOfDay(long time) {
        return TimeUtil.getDayDateRange(time)[0];
    }

    /**
     * The end (exclusive) of the day of time.
     */
    public static long endOfDay(long time) {
        return TimeUtil.getDayDateRange(time)[1];
    }

    /**
     * The first millisecond of the Persian month of time.
     */
    public static long getMonthStart(long time) {
        PersianCalendar calendar = new PersianCalendar();
        calendar.setTimeZone(TimeUtil.iranTimeZone);
        calendar.setTimeInMillis(time);
        return TimeUtil.getMonthDateRange(calendar.getPersianYear(), calendar.getPersianMonth())[0];
    }

    /**
     * Whether the day of date is the day of reference or an earlier one.
     */
    public static boolean isSameOrBefore(Calendar date, Calendar reference) {
        return startOfDay(date.getTimeInMillis()) <= startOfDay(reference.getTimeInMillis());
    }

    /**
     * Moves the day to its first millisecond and returns it.
     */
    public static <T extends Calendar> T normalizeDay(T day) {
        day.setTimeInMillis(startOfDay(day.getTimeInMillis()));
        return day;
    }

    /**
     * The day that is periodCount * index period units (a Calendar field) after startDay.
     */
    public static PersianCalendar calculateExecuteDate(PersianCalendar startDay, int period, int periodCount, int index) {
        return TimeUtil.getEventDay(startDay, period, periodCount, index);
    }

    public static String format(long time, TimeShowType type) {
        return TimeUtil.getFormattedTime(time, type);
    }

    /**
     * The flag of the screens' calls does not change the text.
     */
    public static String format(long time, TimeShowType type, boolean unused) {
        return format(time, type);
    }

    public static String formatDate(long time, TimeShowType type) {
        return format(time, type);
    }

    public static String formatDate(long time, TimeShowType type, boolean unused) {
        return format(time, type);
    }

    public static String formatTime(long time, TimeShowType type) {
        return format(time, type);
    }

    /**
     * The history's months, newest first: from the month of time back to the month of the oldest
     * stored transaction, and at least two.
     */
    public static ArrayList<HistoryMonth> getMonthList(long time) {
        List<TransactionHistory> oldest = SugarRecord.find(TransactionHistory.class, null, null, null, "DATE ASC", "1");
        long from = oldest.isEmpty() ? time : Math.min(time, oldest.get(0).getDate());
        ArrayList<HistoryMonth> months = new ArrayList<>();
        HistoryMonth month = HistoryMonth.of(time);
        months.add(month);
        while (months.size() < 2 || month.getStartDate().getTimeInMillis() > from) {
            month = month.previous();
            months.add(month);
        }
        return months;
    }
}
