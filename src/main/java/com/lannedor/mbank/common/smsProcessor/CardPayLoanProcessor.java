/*
 * Handles a card loan-payment response with five fields ending in switchResponseRrn. After the
 * parent maps them, saveDataInDatabase marks the history row linked to the notification as DONE.
 * It sets no reference number and keeps the row id for getTransactionId.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;

import java.util.Arrays;
import java.util.List;

public class CardPayLoanProcessor extends MyBaseProcessor {

    public CardPayLoanProcessor(Notification notification) {
        super(notification);
    }

    @Override
    public List<String> responseKeySet() {

        return Arrays.asList("requestId,errorCode,availableBalance,ledgerBalance,switchResponseRrn".split(","));
    }

    @Override
    public void saveDataInDatabase(Notification notification) {
        // Assumes a matching history row exists.
        TransactionHistory transactionHistory = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);

        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
        transactionId = transactionHistory.getId();
    }
}
