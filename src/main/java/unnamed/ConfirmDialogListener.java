package unnamed;

/**
 * The answer given in a ConfirmDialog.
 */
public interface ConfirmDialogListener {
    void onConfirm();

    void onCancel();
}
