package unnamed;

/**
 * Listener of an AlertViewDialog: the confirm button (positive), a cancel by back or outside
 * touch (negative), and the dialog's dismissal. Each does nothing unless overridden.
 */
public interface AlertDialogListener {

    default void onPositiveClick() {
    }

    default void onNegativeClick() {
    }

    default void onNeutralClick() {
    }

    default void onDismiss() {
    }
}
