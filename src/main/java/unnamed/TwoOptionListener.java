package unnamed;

/**
 * The option picked in a TwoOptionDialog.
 */
public interface TwoOptionListener {
    void onFirstOptionSelected();

    void onSecondOptionSelected();
}
