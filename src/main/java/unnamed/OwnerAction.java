package unnamed;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.List;

/**
 * An owner lookup answered by SMS: the reply's name is kept for the screen that waits for it.
 */
public class OwnerAction extends NotificationResponseMap {
    /**
     * Set while the parent constructor runs, so it has no initialiser.
     */
    private String ownerName;

    public OwnerAction(Notification notification) {
        super(notification);
    }

    @Override
    public void handleNotification(Notification notification) {
        ownerName = values.get("name");
    }

    public String getOwnerName() {
        return ownerName;
    }

    @Override
    public List<String> getSmsKeys() {
        String smsFormat = "requestId" + BaseRequest.smsSeparator +
                "errorCode" + BaseRequest.smsSeparator +
                "name";
        return Arrays.asList(smsFormat.split(String.valueOf(BaseRequest.smsSeparator)));
    }
}
