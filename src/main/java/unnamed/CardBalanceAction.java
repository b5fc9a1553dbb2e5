package unnamed;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.List;

/**
 * A card balance or statement answered by SMS: the balances are read into values and nothing is
 * stored, as CardBalanceProcessor does.
 */
public class CardBalanceAction extends NotificationResponseMap {

    public CardBalanceAction(Notification notification) {
        super(notification);
    }

    @Override
    public void handleNotification(Notification notification) {
    }

    @Override
    public List<String> getSmsKeys() {
        String smsFormat = "requestId" + BaseRequest.smsSeparator +
                "errorCode" + BaseRequest.smsSeparator +
                "availableBalance" + BaseRequest.smsSeparator +
                "ledgerBalance";
        return Arrays.asList(smsFormat.split(String.valueOf(BaseRequest.smsSeparator)));
    }
}
