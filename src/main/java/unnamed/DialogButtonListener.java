package unnamed;

/**
 * The buttons of a ConfirmDialog2: confirm, or cancel (back or outside touch).
 */
public interface DialogButtonListener {
    void onClick();

    void onCancelClick();
}
