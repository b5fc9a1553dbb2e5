package unnamed;

/**
 * Gets the PAN of the card that the card-management page saved.
 */
public interface AccountSelectionCallback {

    void onAccountSelected(String pan);
}
