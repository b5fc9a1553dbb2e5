package unnamed;

/** Told of the contact (phone book id) picked from a list. */
public interface ContactSelectListener {

    void onContactSelected(long contactId);
}
