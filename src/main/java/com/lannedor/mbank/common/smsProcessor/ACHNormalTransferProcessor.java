/*
 * Maps the five separator-delimited fields of an ACH transfer response to named keys and marks the
 * matching transaction as done. Construction does all the work. The MyBaseProcessor constructor
 * calls responseKeySet to fill the result map, then calls saveDataInDatabase. That method stores
 * factorNumber as the reference number and records the row id for getTransactionId.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ACHNormalTransferProcessor extends MyBaseProcessor {


    public static final String REQUEST_ID = "requestId";
    public static final String ERROR_CODE = "errorCode";
    public static final String TRANSFER_STATUS = "transferStatus";
    public static final String TRANSACTION_STATUS = "transactionStatus";
    public static final String FACTOR_NUMBER = "factorNumber";
    /**
     * This field is assigned only after super returns, so it is still null while
     * saveDataInDatabase runs from the parent constructor; the method works from its parameter
     * instead.
     */
    private Notification notification;


    public ACHNormalTransferProcessor(Notification notification) {
        super(notification);
        this.notification = notification;
    }

    @Override
    public List<String> responseKeySet() {
        List<String> responseKeySetList = new ArrayList<>();
        String cardBalanceResponse = REQUEST_ID + BaseRequest.smsSeparator
                + ERROR_CODE + BaseRequest.smsSeparator
                + TRANSFER_STATUS + BaseRequest.smsSeparator
                + TRANSACTION_STATUS + BaseRequest.smsSeparator
                + FACTOR_NUMBER ;

        // Joining the constants with the separator and splitting again gives five keys in response
        // order, ending with factorNumber.
        return Arrays.asList(cardBalanceResponse.split(String.valueOf(BaseRequest.smsSeparator)));
    }

    @Override
    public void saveDataInDatabase(Notification notification) {
        // Assumes at least one history row is linked to this notification id, and updates the
        // first one.
        TransactionHistory transactionHistory = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);

        // If the response had fewer than five fields, factorNumber is absent and null is stored.
        transactionHistory.setReferenceNumber(getResultMap().get(FACTOR_NUMBER));

        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
        transactionId = transactionHistory.getId();
    }


}
