package unnamed;

/**
 * Callback of the event wizard's steps to the wizard.
 * <p>
 * A finished step reports onStepCompleted; the first step (a subject picked) and the review step
 * (the event confirmed) report under their own names, which default to onStepCompleted. onAddCard
 * asks the wizard to add a card as the source.
 */
public interface ReasonSelectionListener {

    default void onReasonSelected() {
        onStepCompleted();
    }

    default void onConfirmed() {
        onStepCompleted();
    }

    default void onStepCompleted() {
    }

    default void onAddCard() {
    }
}
