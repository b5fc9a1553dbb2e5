package unnamed;

import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.notification.AdaNotificationReceiver.PushData;

/**
 * Keeps the reminder alarms of the saved events in step with the events: the screens that save
 * events call it, and it schedules through NotificationHelper2.
 */
public class EventNotifier {

    private static EventNotifier instance;

    public static EventNotifier getInstance() {
        if (instance == null) {
            instance = new EventNotifier();
        }
        return instance;
    }

    /** Sets the reminder alarm of one saved event. */
    public void scheduleEvent(Event event) {
        NotificationHelper2.getInstance().scheduleEvent(event);
    }

    /** Sets the reminder alarms of the saved events again, after events were added or changed. */
    public void refreshNotifications() {
        NotificationHelper2.getInstance().rescheduleAllEvents();
    }

    public void notifyChanged() {
        refreshNotifications();
    }

    public void notifyEvents() {
        refreshNotifications();
    }

    /** Saves the transaction that a statement row's notification model tells of, with no notification shown. */
    public void addNotification(PushData data) {
        NotificationHelper2.getInstance().buildTransaction(data, 0).completed();
    }
}
