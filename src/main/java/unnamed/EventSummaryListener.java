package unnamed;

import com.lannedor.mbank.databaseModel.Event;

/** Told of the event tapped on the dashboard's event summary. */
public interface EventSummaryListener {

    void onEventClicked(Event event);
}
