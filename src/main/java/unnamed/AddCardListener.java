package unnamed;

/**
 * Tap on the add-card page's button (AddCardFragment).
 */
public interface AddCardListener {
    void onAddCardClicked();
}
