package unnamed;

/**
 * Told when the user cancels a wait dialog (BaseActivity.showTimerDialog).
 */
public interface CancelListener {

    void onCanceled();
}
