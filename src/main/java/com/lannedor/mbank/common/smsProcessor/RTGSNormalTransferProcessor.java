/*
 * Handles the SMS reply to an RTGS normal transfer. It declares the ordered key names for the
 * reply fields. Once the reply is parsed into the parent's resultMap, it marks the matching
 * transaction history row as done and stores its reference number.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RTGSNormalTransferProcessor extends MyBaseProcessor {

    public static final String REQUEST_ID = "requestId";
    public static final String ERROR_CODE = "errorCode";
    public static final String BALANCE = "balance";
    public static final String ID = "id";
    private Notification notification;

    public RTGSNormalTransferProcessor(Notification notif) {
        super(notif);
        notification = notif;
    }

    @Override
    public List<String> responseKeySet() {
        List<String> result = new ArrayList<String>();
        // Joins the four key names with smsSeparator and then splits them again, so the returned
        // list is requestId, errorCode, balance, id, in that order.
        String keyStr = REQUEST_ID + BaseRequest.smsSeparator + ERROR_CODE + BaseRequest.smsSeparator +
                BALANCE + BaseRequest.smsSeparator + ID;
        return Arrays.asList(keyStr.split(String.valueOf(BaseRequest.smsSeparator)));
    }

    @Override
    public void saveDataInDatabase(Notification notification) {
        // Finds the history rows linked to this notification by its id. At least one row must
        // exist, because get(0) throws on an empty list.
        List<TransactionHistory> transactions = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId()));
        TransactionHistory transaction = transactions.get(0);
        transaction.setReferenceNumber(resultMap.get(ID));
        transaction.setStatus(TransactionStatus.DONE);
        transaction.save();
        // Records the updated row's id in the inherited transactionId field.
        transactionId = transaction.getId();
    }
}
