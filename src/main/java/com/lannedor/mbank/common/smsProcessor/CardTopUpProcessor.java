/*
 * Handles a card top-up response of requestId, errorCode and trackerId. Once the parent
 * constructor has mapped these, saveDataInDatabase records the tracker id as the reference number
 * on the notification's history row, marks it DONE and stores the row id for getTransactionId.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.List;

public class CardTopUpProcessor extends MyBaseProcessor {

    public static final String REQUEST_ID = "requestId";
    public static final String ERROR_CODE = "errorCode";
    public static final String TRACKER_ID = "trackerId";

    public CardTopUpProcessor(Notification response) {
        super(response);
    }

    @Override
    public List<String> responseKeySet() {

        String cardBalanceResponse = REQUEST_ID + BaseRequest.smsSeparator
                + ERROR_CODE + BaseRequest.smsSeparator
                + TRACKER_ID;


        return Arrays.asList(cardBalanceResponse.split(String.valueOf(BaseRequest.smsSeparator)));
    }

    @Override
    public void saveDataInDatabase(Notification notification) {
        // Assumes at least one history row has this notification id, and updates the first.
        TransactionHistory transactionHistory = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);

        // The tracker id becomes the reference number, or null if the response stopped after
        // errorCode.
        transactionHistory.setReferenceNumber(resultMap.get(TRACKER_ID));
        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
        transactionId = transactionHistory.getId();
    }
}
