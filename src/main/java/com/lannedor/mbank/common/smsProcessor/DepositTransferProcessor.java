/*
 * Handles a deposit transfer response of requestId, errorCode, balance and serialNumber. The
 * parent constructor maps the fields and then calls saveDataInDatabase. That method records the
 * serial number as the reference number on the notification's history row, marks it DONE and keeps
 * the id for getTransactionId.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DepositTransferProcessor extends MyBaseProcessor {


    public static final String REQUEST_ID = "requestId";
    public static final String ERROR_CODE = "errorCode";
    public static final String BALANCE = "balance";
    public static final String SERIAL_NUMBER = "serialNumber";
    /**
     * Set only after the parent constructor returns, so it is null during saveDataInDatabase,
     * which relies on its parameter.
     */
    private Notification notification;


    public DepositTransferProcessor(Notification notification) {
        super(notification);
        this.notification = notification;
    }

    @Override
    public List<String> responseKeySet() {
        List<String> responseKeySetList = new ArrayList<>();
        String cardBalanceResponse = REQUEST_ID + BaseRequest.smsSeparator
                + ERROR_CODE + BaseRequest.smsSeparator
                + BALANCE + BaseRequest.smsSeparator
                + SERIAL_NUMBER;

        return Arrays.asList(cardBalanceResponse.split(String.valueOf(BaseRequest.smsSeparator)));
    }

    @Override
    public void saveDataInDatabase(Notification notification) {
        // Assumes a history row for this notification id exists, and updates the first.
        TransactionHistory transactionHistory = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);


        // The serial number is the reference kept; balance stays only in the result map.
        transactionHistory.setReferenceNumber(resultMap.get(SERIAL_NUMBER));
        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
        transactionId = transactionHistory.getId();

    }


}
