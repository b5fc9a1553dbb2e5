package unnamed;

/**
 * A day picked on the calendar pages: a CalendarDate (Persian year, month 1-12, day).
 */
public class PersianDate extends CalendarDate {

    public PersianDate() {
        super();
    }

    /** Calendar.add: moves the field by amount. */
    public void addField(int field, int amount) {
        add(field, amount);
    }

    public void addToField(int field, int amount) {
        add(field, amount);
    }

    /** YEAR and MONTH move in Persian years and months; other fields as Calendar.add. */
    public void addPersianField(int field, int amount) {
        addPersianDate(field, amount);
    }

    /** yyyy/mm/dd */
    public String getDateString() {
        return getPersianShortDate();
    }

    public int getTimezoneOffset() {
        return getZoneOffset();
    }
}
