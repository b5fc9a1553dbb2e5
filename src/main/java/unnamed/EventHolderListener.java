package unnamed;

import com.lannedor.mbank.databaseModel.Event;

/**
 * Clicks on an event row of the calendar's event list, under the calendar pages' names; the
 * event view holders call the names of com.lannedor.mbank.interfaces.EventHolderListener.
 */
public interface EventHolderListener extends com.lannedor.mbank.interfaces.EventHolderListener {

    @Override
    default void onPaymentEventClick(Event event, int position) {
        onExecuteClick(event, position);
    }

    @Override
    default void onPaymentEventMenuClick(Event event, int position) {
        onMoreClick(event, position);
    }

    @Override
    default void onChequeEventClick(Event event, int position) {
        onItemSelected(event, position);
    }

    @Override
    default void onChequeEventMenuClick(Event event, int position) {
        onLongClick(event, position);
    }

    @Override
    default void onLoanEventClick(Event event, int position) {
        onPayLoanClick(event, position);
    }

    @Override
    default void onLoanEventMenuClick(Event event, int position) {
        onOptionsClick(event, position);
    }

    default void onExecuteClick(Event event, int position) {
        onExecuteClicked(event, position);
    }

    default void onItemSelected(Event event, int position) {
        onSwiped(event, position);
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
        onItemClicked(event, position);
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
