package unnamed;

import com.lannedor.mbank.databaseModel.People;

/**
 * The answer of the create-or-select contact dialog: a new contact (sent whole) or the id of a
 * saved one.
 */
public interface ContactPickListener {

    void onContactCreated(People people);

    void onContactSelected(long peopleId);

    default void onContactPicked(People people) {
        onContactCreated(people);
    }

    default void onContactIdSelected(long peopleId) {
        onContactSelected(peopleId);
    }
}
