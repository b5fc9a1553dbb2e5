package unnamed;

import com.lannedor.mbank.databaseModel.Event;

/** Told when an event's state is changed from the event status dialog. */
public interface EventStateChangeListener {

    void onStateChanged(Event event, int position);
}
