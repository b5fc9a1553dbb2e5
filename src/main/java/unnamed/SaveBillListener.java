package unnamed;

/**
 * Outcome of the save-bill dialog opened from a receipt: the bill saved with a title and a
 * description, or the dialog cancelled.
 */
public interface SaveBillListener {
    void onSave(String title, String description);

    void onDelete(String billId);

    void onCancel();
}
