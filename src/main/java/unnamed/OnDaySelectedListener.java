package unnamed;

/** Told of the day tapped on a calendar month page. */
public interface OnDaySelectedListener {

    void onDaySelected(PersianDate day);
}
