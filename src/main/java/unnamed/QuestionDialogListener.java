package unnamed;

/**
 * The answer given in a QuestionDialog.
 */
public interface QuestionDialogListener {
    void onPositive();

    void onNegative();
}
