package unnamed;

import com.lannedor.mbank.databaseModel.Event;

/** Clicks on an event row of the calendar's event list. */
public interface EventHolderListener {

    default void onExecuteClick(Event event, int position) {
        onExecuteClicked(event, position);
    }

    default void onItemSelected(Event event, int position) {
        onItemClicked(event, position);
    }

    default void onPayLoanClick(Event event, int position) {
        onInstallmentClicked(event, position);
    }

    default void onMoreClick(Event event, int position) {
        onMenuClicked(event, position);
    }

    default void onLongClick(Event event, int position) {
        onEventLongClicked(event, position);
    }

    default void onOptionsClick(Event event, int position) {
        onMenuClicked(event, position);
    }

    default void onExecuteClicked(Event event, int position) {
    }

    default void onItemClicked(Event event, int position) {
    }

    default void onInstallmentClicked(Event event, int position) {
    }

    default void onMenuClicked(Event event, int position) {
    }

    default void onEventLongClicked(Event event, int position) {
    }

    default void onSwiped(Event event, int position) {
    }
}
