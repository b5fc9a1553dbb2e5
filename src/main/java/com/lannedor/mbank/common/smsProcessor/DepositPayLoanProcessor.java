/*
 * Handles a deposit loan-payment response of six fields ending in documentNumber and loanState.
 * After the parent maps them, saveDataInDatabase only sets the notification's history row to DONE
 * and keeps its id for getTransactionId.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;

import java.util.Arrays;
import java.util.List;

public class DepositPayLoanProcessor extends MyBaseProcessor {

    public DepositPayLoanProcessor(Notification notification) {
        super(notification);
    }

    @Override
    public List<String> responseKeySet() {
        return Arrays.asList("requestId,errorCode,appliedAmount,currency,documentNumber,loanState".split(","));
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
