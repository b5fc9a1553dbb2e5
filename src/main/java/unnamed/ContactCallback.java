package unnamed;

/** The host of a contact selection page: told the id of the contact picked. */
public interface ContactCallback {

    void onContactSelect(Long contactId);
}
