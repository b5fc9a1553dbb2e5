package unnamed;

/**
 * Outcome of the save-bill dialog: the bill confirmed with its inquiry number and title, a new
 * title for a saved bill, or the dialog closed.
 */
public interface SaveDialogListener {
    void onConfirm(String inquiryNumber, String title);

    void onTitleChanged(String title);

    void onDismiss();
}
