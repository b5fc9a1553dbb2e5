package unnamed;

/** Told of the day tapped on a calendar page. */
public interface DaySelectListener {

    void onDaySelected(CalendarDate day);
}
