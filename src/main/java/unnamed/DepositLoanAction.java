package unnamed;

import com.orm.SugarRecord;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.List;

/**
 * A loan instalment paid from a deposit, answered by SMS: the notification's history row is marked
 * DONE, as DepositPayLoanProcessor does.
 */
public class DepositLoanAction extends NotificationResponseMap {

    public DepositLoanAction(Notification notification) {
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
        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
    }

    @Override
    public List<String> getSmsKeys() {
        String smsFormat = "requestId" + BaseRequest.smsSeparator +
                "errorCode" + BaseRequest.smsSeparator +
                "appliedAmount" + BaseRequest.smsSeparator +
                "currency" + BaseRequest.smsSeparator +
                "documentNumber" + BaseRequest.smsSeparator +
                "loanState";
        return Arrays.asList(smsFormat.split(String.valueOf(BaseRequest.smsSeparator)));
    }
}
