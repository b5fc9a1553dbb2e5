package unnamed;

/**
 * Outcome of the save-bill dialog: the bill confirmed with its inquiry number and title, a new
 * title for a saved bill, or the dialog closed.
 */
public interface SaveDialogListener {
    void onConfirm(String inquiryNumber, String title);

    default void onTitleChanged(String title) {
    }

    default void onDismiss() {
        onCancel();
    }

    default void onCancel() {
    }

    default void onError(String error) {
    }
}
