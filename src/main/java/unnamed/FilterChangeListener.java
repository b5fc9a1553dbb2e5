package unnamed;

/**
 * Told when the selections of a transaction filter change.
 */
public interface FilterChangeListener {
    void onFilterChanged();
}
