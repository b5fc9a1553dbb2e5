package unnamed;

import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.TransactionStatus;

/**
 * Told when an event's state is picked in the event status dialog, which calls
 * com.lannedor.mbank.interfaces.EventStateChangeListener with the event, its row and the new
 * status: the status is set on the event before onStateChanged.
 */
public interface EventStateChangeListener extends com.lannedor.mbank.interfaces.EventStateChangeListener {

    void onStateChanged(Event event, int position);

    @Override
    default void onEventNewState(Event event, int position, TransactionStatus transactionStatus) {
        event.setTransactionStatus(transactionStatus);
        onStateChanged(event, position);
    }
}
