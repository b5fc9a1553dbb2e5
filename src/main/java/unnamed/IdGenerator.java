package unnamed;

/**
 * Hands out ids that no other caller gets, starting at 1.
 */
public class IdGenerator {

    private static IdGenerator instance;

    private int lastId = 0;

    public static IdGenerator getInstance() {
        if (instance == null)
            instance = new IdGenerator();
        return instance;
    }

    public synchronized int getUniqueId() {
        return ++lastId;
    }
}
