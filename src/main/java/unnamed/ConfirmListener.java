package unnamed;

/**
 * The answer given in a ConfirmDialog. The dialog calls onUserConfirmed or onDecline; by default
 * these hand over to onConfirm and onCancel, so an implementer overrides whichever pair it names.
 */
public interface ConfirmListener {
    default void onConfirm() {
    }

    default void onCancel() {
    }

    default void onUserConfirmed() {
        onConfirm();
    }

    default void onDecline() {
        onCancel();
    }
}
