package unnamed;

/** Told of the saved contact (people id) tapped in a contact grid. */
public interface ContactClickListener {

    void onContactClick(long peopleId);
}
