package unnamed;

import com.lannedor.mbank.databaseModel.Event;

/**
 * The actions of the event action dialog (delete, details, change status/edit) under the calendar
 * pages' names; the dialog calls the names of com.lannedor.mbank.interfaces.EventActionListener.
 */
public interface EventActionListener extends com.lannedor.mbank.interfaces.EventActionListener {

    @Override
    default void onEventDeleteClick(Event event, int position) {
        onDeleteClick(event, position);
    }

    @Override
    default void onShowEventDetailClicked(Event event, int position) {
        onDetailsClick(event, position);
    }

    @Override
    default void onChangeEventStatusClicked(Event event, int position) {
        onEditClick(event, position);
    }

    default void onDetailsClick(Event event, int position) {
        onShowDetail(event, position);
    }

    default void onEditClick(Event event, int position) {
        onEdit(event, position);
    }

    default void onDeleteClick(Event event, int position) {
        onDelete(event, position);
    }

    default void onShowDetail(Event event, int position) {
    }

    default void onEdit(Event event, int position) {
    }

    default void onDelete(Event event, int position) {
    }
}
