package unnamed;

import com.lannedor.mbank.databaseModel.Event;

/**
 * The delete choices for an event (all of a regular event's events, or only the ones not
 * executed; a cheque) under the calendar pages' names; the delete dialogs call the names of
 * com.lannedor.mbank.interfaces.EventDeleteModeListener.
 */
public interface EventDeleteModeListener extends com.lannedor.mbank.interfaces.EventDeleteModeListener {

    void onDeleteAll(Event event);

    void onDeleteNotExecuted(Event event);

    default void onRemoveCheque(Event event) {
        onDeleteCheque(event);
    }

    default void onDeleteCheque(Event event) {
    }

    @Override
    default void onAbsoluteDeleteClicked(Event event) {
        onDeleteAll(event);
    }

    @Override
    default void onNotExecuteDeleteClicked(Event event) {
        onDeleteNotExecuted(event);
    }

    @Override
    default void onChequeDelete(Event cheque) {
        onRemoveCheque(cheque);
    }
}
