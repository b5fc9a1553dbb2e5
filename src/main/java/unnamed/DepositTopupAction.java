package unnamed;

import com.orm.SugarRecord;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.List;

/**
 * A top-up paid by deposit, answered by SMS: the first history row of the notification gets the
 * reply's trackerId as its reference number and is marked DONE.
 */
public class DepositTopupAction extends NotificationResponseMap {

    public DepositTopupAction(Notification notification) {
        super(notification);
    }

    @Override
    public void handleNotification(Notification notification) {
        List<TransactionHistory> histories = SugarRecord.find(TransactionHistory.class, "NOTIFICATION_ID=?",
                String.valueOf(notification.getId()));
        if (histories.isEmpty()) {
            return;
        }
        TransactionHistory transactionHistory = histories.get(0);
        transactionHistory.setReferenceNumber(values.get("trackerId"));
        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
    }

    @Override
    public List<String> getSmsKeys() {
        String smsFormat = "requestId" + BaseRequest.smsSeparator +
                "errorCode" + BaseRequest.smsSeparator +
                "trackerId";
        return Arrays.asList(smsFormat.split(String.valueOf(BaseRequest.smsSeparator)));
    }
}
