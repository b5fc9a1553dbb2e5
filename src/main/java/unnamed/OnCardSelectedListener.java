package unnamed;

/**
 * Drives the regular-event wizard: each step reports its completion, the card step reports the
 * card that was chosen or added, and the review step confirms the event.
 */
public interface OnCardSelectedListener {

    void onStep1Completed();

    void onStep2Completed();

    void onStep3Completed();

    void onStep4Completed();

    /**
     * The card chosen in the card-management step (its PAN).
     */
    void onReferenceIdChanged(String reference);

    void onConfirm();

    void onCardManagementRequested();
}
