package unnamed;

/** Told when the calendar view's bottom edge moves: the old and the new bottom. */
public interface CalendarViewListener {

    void onHeightChanged(int oldBottom, int newBottom);
}
