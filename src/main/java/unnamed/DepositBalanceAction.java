package unnamed;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.List;

/**
 * A deposit balance or statement answered by SMS: the deposit named by the request (its third
 * field) gets the reply's balance, as DepositStatementProcessor does.
 */
public class DepositBalanceAction extends NotificationResponseMap {

    public DepositBalanceAction(Notification notification) {
        super(notification);
    }

    @Override
    public void handleNotification(Notification notification) {
        Notification request = AppDataSource.getInstance().getNotificationBySequenceId(notification.getSequenceCode());
        String depositNumber = request.getBody().split(String.valueOf(BaseRequest.smsSeparator))[2];
        AccountCard accountCard = AccountManager.getInstance().getCard(depositNumber);
        accountCard.setLastBalance(Long.parseLong(values.get("balance")));
        accountCard.save();
    }

    @Override
    public List<String> getSmsKeys() {
        String smsFormat = "requestId" + BaseRequest.smsSeparator +
                "errorCode" + BaseRequest.smsSeparator +
                "balance";
        return Arrays.asList(smsFormat.split(String.valueOf(BaseRequest.smsSeparator)));
    }
}
