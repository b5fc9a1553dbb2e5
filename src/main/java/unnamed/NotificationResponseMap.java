package unnamed;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the fields of an SMS reply into values, keyed by getSmsKeys, and then lets the subclass
 * act on the notification. Both happen in the constructor.
 */
public abstract class NotificationResponseMap {
    protected Notification notification;

    protected HashMap<String, String> values;

    public NotificationResponseMap(Notification notification) {
        this.notification = notification;
        values = new HashMap<>();
        // handleNotification reads values, so the map is filled first.
        List<String> keys = getSmsKeys();
        List<String> fields = Arrays.asList(notification.getResponseBody().split(String.valueOf(BaseRequest.smsSeparator)));
        for (int i = 0; i < keys.size() && i < fields.size(); i++)
            values.put(keys.get(i), fields.get(i));
        handleNotification(notification);
    }

    public abstract List<String> getSmsKeys();

    public abstract void handleNotification(Notification notification);
}
