package unnamed;

/**
 * One month of the history tabs: its title and a date in it; start and end are the month's first
 * and last moment.
 */
public class MonthItem {
    private String title;
    private CalendarDate calendar;

    public MonthItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCalendar(CalendarDate calendar) {
        this.calendar = calendar;
    }

    public int getYear() {
        return calendar.getYear();
    }

    public int getMonth() {
        return calendar.getMonth();
    }

    public long getStartTime() {
        return DateUtils.monthRangeMillis(getYear(), getMonth())[0];
    }

    public long getEndTime() {
        return DateUtils.monthRangeMillis(getYear(), getMonth())[1];
    }
}
