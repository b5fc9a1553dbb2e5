package unnamed;

import com.lannedor.mbank.databaseModel.Event;

/** The delete choices for an event: all of a regular event's events, or only the ones not executed. */
public interface EventDeleteModeListener {

    void onDeleteAll(Event event);

    void onDeleteNotExecuted(Event event);

    /** A cheque event. */
    default void onRemoveCheque(Event event) {
        onDeleteCheque(event);
    }

    default void onDeleteCheque(Event event) {
    }
}
