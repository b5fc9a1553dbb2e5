package unnamed;

import com.lannedor.mbank.common.smsProcessor.CardStatementProcessor;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.List;

/**
 * A card balance or statement answered by SMS: CardStatementProcessor gives the card named by the
 * request the reply's balance and its up to three statement lines in place of the stored ones.
 */
public class CardBalanceAction extends NotificationResponseMap {

    public CardBalanceAction(Notification notification) {
        super(notification);
    }

    @Override
    public void handleNotification(Notification notification) {
        new CardStatementProcessor(notification);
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
