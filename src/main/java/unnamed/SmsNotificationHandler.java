/*
 * Completes the transaction history linked to a notification using fields parsed from an SMS
 * reply. getSmsKeys names those fields in order, and handleNotification copies the serialNumber
 * value into the first matching history as its reference number and marks that history DONE.
 */
package unnamed;

import com.orm.SugarRecord;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmsNotificationHandler extends NotificationResponseMap {

    public SmsNotificationHandler(Notification notification) {

        super(notification);
    }

    @Override
    public void handleNotification(Notification notification) {

        // Uses the first history row linked to this notification; without one there is nothing to
        // update.
        List<TransactionHistory> histories = SugarRecord.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId()));
        if (histories.isEmpty()) {
            return;
        }
        TransactionHistory transactionHistory = histories.get(0);
        // Reads the serialNumber entry of the inherited values.
        transactionHistory.setReferenceNumber(values.get("serialNumber"));
        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
        long historyId = transactionHistory.getId();
    }

    @Override
    public List<String> getSmsKeys() {
        List<String> smsKeys = new ArrayList<>();
        // Joins the four key names with the separator and splits them back, giving requestId,
        // errorCode, balance, serialNumber in that order.
        String paymentSmsFormat = "requestId" + BaseRequest.smsSeparator +
                "errorCode" + BaseRequest.smsSeparator +
                "balance" + BaseRequest.smsSeparator +
                "serialNumber";
        return Arrays.asList(paymentSmsFormat.split(String.valueOf(BaseRequest.smsSeparator)));
    }
}
