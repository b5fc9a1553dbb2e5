/*
 * Handles a card-to-card transfer response of five fields: request id, error code, available and
 * ledger balances, and switchResponseRrn. The parent constructor maps them and then calls
 * saveDataInDatabase. That method stores the RRN as the reference number on the notification's
 * history row, marks it DONE and keeps the id for getTransactionId.
 */
package com.lannedor.mbank.common.smsProcessor;

import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardTransferProcessor extends MyBaseProcessor {


    public static final String REQUEST_ID = "requestId";
    public static final String ERROR_CODE = "errorCode";
    public static final String AVAILABLE_BALANCE = "availableBalance";
    public static final String LEDGER_BALANCE = "ledgerBalance";
    public static final String SWITCH_RESPONSE_RRN = "switchResponseRrn";


    public CardTransferProcessor(Notification notification) {
        super(notification);
    }

    @Override
    public List<String> responseKeySet() {

        List<String> responseKeySetList = new ArrayList<>();
        String cardBalanceResponse = REQUEST_ID + BaseRequest.smsSeparator
                + ERROR_CODE + BaseRequest.smsSeparator
                + AVAILABLE_BALANCE + BaseRequest.smsSeparator
                + LEDGER_BALANCE + BaseRequest.smsSeparator
                + SWITCH_RESPONSE_RRN;

        // Gives five keys in the order the response fields arrive; field positions decide which
        // value each key gets.
        return Arrays.asList(cardBalanceResponse.split(String.valueOf(BaseRequest.smsSeparator)));
    }

    @Override
    public void saveDataInDatabase(Notification notification) {
        // Requires a history row linked to this notification id, and takes the first.
        TransactionHistory transactionHistory = TransactionHistory.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);

        // Only the RRN is persisted; the two balances stay in the result map.
        transactionHistory.setReferenceNumber(resultMap.get(SWITCH_RESPONSE_RRN));

        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionHistory.save();
        transactionId = transactionHistory.getId();
    }


}
