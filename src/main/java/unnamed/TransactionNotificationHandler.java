/*
 * Reacts to a notification by marking the transaction history record linked to it as done.
 * getSmsKeys supplies a fixed list of keys.
 */
package unnamed;

import com.orm.SugarRecord;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;

import java.util.Arrays;
import java.util.List;

public class TransactionNotificationHandler extends NotificationResponseMap {
	public TransactionNotificationHandler(Notification databaseNoti) {
		super((databaseNoti));
	}

	@Override
	public void handleNotification(Notification databaseNoti) {
		// Queries rows whose NOTIFICATION_ID column equals the notification's id. With no match
		// nothing happens; with several, only the first is updated.
		List<TransactionHistory> histories = SugarRecord.find(TransactionHistory.class, "NOTIFICATION_ID=?",
				String.valueOf(databaseNoti.getId()));
		if (histories.isEmpty()) {
			return;
		}
		TransactionHistory transactionHistory = histories.get(0);
		transactionHistory.setStatus(TransactionStatus.DONE);
		transactionHistory.save();
		transactionHistory.getId().longValue();
	}

	@Override
	public List<String> getSmsKeys() {
		// Splitting the literal gives five keys in a fixed-size list.
		return Arrays
				.asList("requestId,errorCode,availableBalance,ledgerBalance,switchResponseRrn".split(","));
	}
}
