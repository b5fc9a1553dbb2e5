/*
 * Handles a deposit top-up response of requestId, errorCode and trackerId. After the parent maps
 * it, saveDataInDatabase writes the tracker id as the reference number on the notification's
 * history row, marks the row DONE and keeps its id for getTransactionId.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.List;

public class DepositTopUpProcessor extends MyBaseProcessor {

    public static final String REQUEST_ID = "requestId";
    public static final String ERROR_CODE = "errorCode";
    public static final String TRACKER_ID = "trackerId";

    public DepositTopUpProcessor(Notification response) {
        super(response);
    }

    @Override
    public List<String> responseKeySet() {

        String depositTopUpResponse = REQUEST_ID + BaseRequest.smsSeparator
                + ERROR_CODE + BaseRequest.smsSeparator
                + TRACKER_ID;

        return Arrays.asList(depositTopUpResponse.split(","));
    }

    @Override
    public void saveDataInDatabase(Notification notification) {
        // Expects at least one history row with this notification id, and uses the first.
        TransactionHistory transactionHistory = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);
        // Null is stored if no trackerId value was mapped.
        transactionHistory.setReferenceNumber(resultMap.get(TRACKER_ID));
        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
        transactionId = transactionHistory.getId();
    }
}
