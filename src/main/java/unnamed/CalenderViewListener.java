package unnamed;

/** The calendar fragment's name for CalendarViewListener. */
public interface CalenderViewListener extends CalendarViewListener {
}
