package unnamed;

/** The callback a contact selection page keeps for its host; the page itself calls nothing on it. */
public interface ContactCallback {
}
