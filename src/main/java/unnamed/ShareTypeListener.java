package unnamed;

/**
 * The form picked for sharing a receipt.
 */
public interface ShareTypeListener {
    void onImageSelected();

    void onTextSelected();
}
