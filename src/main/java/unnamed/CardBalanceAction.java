package unnamed;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.Statement;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A card balance or statement answered by SMS: the card named by the request (its third field) gets
 * the reply's balance and its up to three statement lines in place of the stored ones, as
 * CardStatementProcessor does.
 */
public class CardBalanceAction extends NotificationResponseMap {

    public CardBalanceAction(Notification notification) {
        super(notification);
    }

    @Override
    public void handleNotification(Notification notification) {
        Notification request = AppDataSource.getInstance().getNotificationBySequenceId(notification.getSequenceCode());
        String pan = request.getBody().split(String.valueOf(BaseRequest.smsSeparator))[2];
        AccountCard accountCard = AccountManager.getInstance().getAccountCard(pan);
        AppDataSource.getInstance().deleteAllAccountStatement(accountCard.getId());
        accountCard.setLastBalance(Long.parseLong(values.get("balance")));
        accountCard.save();

        ArrayList<Statement> statements = new ArrayList<>();
        for (String key : Arrays.asList("amount#date1", "amount#date2", "amount#date3"))
            if (values.get(key) != null)
                statements.add(new Statement(accountCard.getId(), values.get(key)));
        AppDataSource.getInstance().saveStatement(statements);
    }

    @Override
    public List<String> getSmsKeys() {
        String smsFormat = "requestId" + BaseRequest.smsSeparator +
                "errorCode" + BaseRequest.smsSeparator +
                "balance" + BaseRequest.smsSeparator +
                "amount#date1" + BaseRequest.smsSeparator +
                "amount#date2" + BaseRequest.smsSeparator +
                "amount#date3";
        return Arrays.asList(smsFormat.split(String.valueOf(BaseRequest.smsSeparator)));
    }
}
