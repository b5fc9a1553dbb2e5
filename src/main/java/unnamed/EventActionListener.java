package unnamed;

import com.lannedor.mbank.databaseModel.Event;

/** The actions of the event action dialog: details, edit, delete. */
public interface EventActionListener {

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
