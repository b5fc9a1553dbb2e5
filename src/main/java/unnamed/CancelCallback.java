package unnamed;

/**
 * Told when the user cancels a payment wait dialog; the same answer as CancelListener.
 */
public interface CancelCallback extends CancelListener {
}
