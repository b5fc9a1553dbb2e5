package unnamed;

/**
 * Told when a dialog closes: RegisterFragment's login sheet (RegisterDialog) restarts to the main
 * screen then.
 */
public interface DialogListener {
    void onDismiss();
}
