package unnamed;

/**
 * The user confirmed in a ConfirmDialog.
 */
public interface ConfirmCallback {
    void onUserConfirmed();
}
