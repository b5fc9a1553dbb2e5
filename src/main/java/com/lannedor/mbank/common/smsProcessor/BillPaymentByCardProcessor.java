/*
 * Handles a card bill-payment response whose four fields are requestId, errorCode, amount and
 * referralNumber. After the parent constructor maps them, it calls saveDataInDatabase. That method
 * stamps the referral number on the history row tied to the notification, marks the row DONE and
 * keeps its id for getTransactionId.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.Arrays;
import java.util.List;

public class BillPaymentByCardProcessor extends MyBaseProcessor {

    public static final String REQUEST_ID = "requestId";
    public static final String ERROR_CODE = "errorCode";
    public static final String AMOUNT = "amount";
    public static final String REFERRAL_NUMBER = "referralNumber";

    public BillPaymentByCardProcessor(Notification response) {
        super(response);
    }

    @Override
    public List<String> responseKeySet() {

        String cardBalanceResponse = REQUEST_ID + BaseRequest.smsSeparator
                + ERROR_CODE + BaseRequest.smsSeparator
                + AMOUNT + BaseRequest.smsSeparator
                + REFERRAL_NUMBER;


        return Arrays.asList(cardBalanceResponse.split(String.valueOf(BaseRequest.smsSeparator)));
    }

    @Override
    public void saveDataInDatabase(Notification notification) {
        // Expects a history row with this notification's id, and takes the first one.
        TransactionHistory transactionHistory = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);

        // resultMap is already filled because the parent parses before it saves; a response
        // shorter than four fields leaves this null.
        transactionHistory.setReferenceNumber(resultMap.get(REFERRAL_NUMBER));
        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
        transactionId = transactionHistory.getId();
    }
}
