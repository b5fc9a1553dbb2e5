package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.lannedor.mbank.enums.TimeShowType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/** Persian dates on statements and history, and the month ranges of the calendar. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /** 1 Farvardin 1403 = 20 March 2024, local time. */
    private static long local(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
    }

    @Test
    public void monthLengthsFollowThePersianYear() {
        CalendarDate date = new CalendarDate();
        date.setPersianDate(1403, 6, 1);
        assertEquals(31, DateUtils.daysInMonth(date));
        date.setPersianDate(1403, 7, 1);
        assertEquals(30, DateUtils.daysInMonth(date));
        date.setPersianDate(1402, 12, 1);
        assertEquals(29, DateUtils.daysInMonth(date));
        date.setPersianDate(1403, 12, 1);
        assertEquals(30, DateUtils.daysInMonth(date));
    }

    /** Today and yesterday by name when relative; else the Persian date; the month title never relative. */
    @Test
    public void datesAreShownInPersianOrByDayName() {
        long nowrooz = local(2024, 3, 20, 14, 5);
        assertEquals("14:05", DateUtils.formatDate(nowrooz, TimeShowType.TIME_ONLY, true));
        assertEquals("1403/01/01  14:05", DateUtils.formatDate(nowrooz, TimeShowType.SHORT_DATE_TIME, false));

        long now = System.currentTimeMillis();
        assertEquals("Today  " + DateUtils.timeFormat.format(now), DateUtils.formatTime(now, TimeShowType.SHORT_DATE_TIME));
        assertEquals("Yesterday", DateUtils.formatTime(now - 86_400_000L, TimeShowType.SHORT_DATE));
        CalendarDate today = DateUtils.calendarOf(now);
        assertEquals(today.getPersianMonthName() + " " + today.getPersianYear(),
                DateUtils.formatTime(now, TimeShowType.YEAR_AND_MONTH));
    }

    /** A month's range starts at midnight of its first day and runs to midnight after its last. */
    @Test
    public void monthRangeRunsFromMidnightToMidnight() {
        long[] range = DateUtils.monthRangeMillis(1403, 1);
        assertEquals(local(2024, 3, 20, 0, 0), range[0]);
        assertEquals(local(2024, 4, 20, 0, 0), range[1]);
    }

    /** The month sync's range is the Persian month, midnight to midnight; Esfand's runs on to Farvardin. */
    @Test
    public void syncMonthRangeIsThePersianMonth() {
        Pair<Long, Long> range = TransactionRepository.getInstance().getMonthRange(1403, 1);
        assertEquals(local(2024, 3, 20, 0, 0), (long) range.first);
        assertEquals(local(2024, 4, 20, 0, 0), (long) range.second);
        range = TransactionRepository.getInstance().getMonthRange(1403, 12);
        assertEquals(local(2025, 2, 19, 0, 0), (long) range.first);
        assertEquals(local(2025, 3, 21, 0, 0), (long) range.second);
    }

    /** The events' month range (Iran's time, GMT+03:30) is its days long whatever the hour it is asked at. */
    @Test
    public void eventMonthRangeRunsFromMidnightToMidnight() {
        long[] range = com.lannedor.mbank.util.TimeUtil.getMonthDateRange(1403, 1);
        assertEquals(1_710_880_200_000L, range[0]);
        assertEquals(31 * 86_400_000L, range[1] - range[0]);
    }
}
