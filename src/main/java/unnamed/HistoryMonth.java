package unnamed;

import com.lannedor.mbank.util.TimeUtil;
import com.sahandrc.calendar.PersianCalendar;

/**
 * A page of the history: one Persian month, named as its SyncTransaction rows are ("month year"),
 * starting at the first millisecond of the month. Making one also makes the month's
 * SyncTransaction rows (TransactionRepository.syncMonth), so its statement can be loaded from the
 * bank.
 */
public class HistoryMonth {
    private final int year;
    private final int month;
    private final String monthName;
    private final PersianCalendar startDate;

    private HistoryMonth(int year, int month) {
        this.year = year;
        this.month = month;
        startDate = new PersianCalendar();
        startDate.setTimeZone(TimeUtil.iranTimeZone);
        startDate.setTimeInMillis(TimeUtil.getMonthDateRange(year, month)[0]);
        monthName = startDate.getPersianMonthName() + " " + startDate.getPersianYear();
        TransactionRepository.getInstance().syncMonth(year, month, monthName);
    }

    /**
     * The month of time.
     */
    public static HistoryMonth of(long time) {
        PersianCalendar calendar = new PersianCalendar();
        calendar.setTimeZone(TimeUtil.iranTimeZone);
        calendar.setTimeInMillis(time);
        return new HistoryMonth(calendar.getPersianYear(), calendar.getPersianMonth());
    }

    public HistoryMonth previous() {
        return month > 1 ? new HistoryMonth(year, month - 1) : new HistoryMonth(year - 1, 12);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthName() {
        return monthName;
    }

    public PersianCalendar getStartDate() {
        return startDate;
    }
}
