package unnamed;

/**
 * Reports a yes/no value that changed, e.g. whether a list has results.
 */
public interface ValueListener {
    void onValueChanged(boolean value);
}
