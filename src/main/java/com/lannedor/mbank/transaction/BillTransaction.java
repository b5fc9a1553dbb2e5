/*
 * Pays a bill from a deposit or a card and records the payment locally. savePending turns
 * extraData into a PENDING bill history row. prepareCall hands the password and source to
 * AuthenticationManager with the constant 105. done, saveReferenceId or delete then update that
 * row by the id savePending returned, and getSmsRequest builds the SMS text for the same payment.
 */
package com.lannedor.mbank.transaction;

import com.lannedor.mbank.common.AuthenticationManager;
import com.lannedor.mbank.common.ImageClass;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.OnCallReady;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.ServiceGenerator;
import com.lannedor.mbank.network.service.PaymentService;

import java.util.HashMap;
import java.util.List;

public class BillTransaction extends BaseTransaction {
    private PaymentService paymentService;
    /**
     * Passed to both AuthenticationManager calls. The other transaction classes use 106, 107 and
     * 108, so each class has its own value.
     */
    private static final int BILL_TRANSACTION_AUTHENTICATION_MANAGER = 105;
    private OnCallReady callReady;

    public BillTransaction(AppPageFragment fragment, long amount, List<String> headerData, HashMap<String, String> extraData, ImageClass image) {
        super(fragment, amount, headerData, extraData, image);
    }

    @Override
    public long savePending(long notificationId) {
        // Requires the extraData keys target_name, bill_id, pay_id, bill_type, ref_num and date.
        // bill_type must name a BillType constant and date must parse as a long, or valueOf and
        // parseLong throw. The amount is stored negated, so 12000 becomes -12000. A DEPOSIT source
        // records its deposit number; any other type records the card PAN.
        TransactionHistory billTransaction = new TransactionHistory.BillTransactionBuilder()
                .targetName(extraData.get("target_name"))
                .target("")
                .billId(extraData.get("bill_id"))
                .paymentId(extraData.get("pay_id"))
                .billType(BillType.valueOf(extraData.get("bill_type")))
                .trackId(extraData.get("ref_num"))
                .status(TransactionStatus.PENDING)
                .amount(getAmount() * -1)
                .date(Long.parseLong(extraData.get("date")))
                .note("")
                .source((getSourceType() == AccountType.DEPOSIT) ? source.getDepositNumber() : source.getPan())
                .notificationId(notificationId)
                .build();
        return billTransaction.save();
    }

    @Override
    public void done(long transactionId) {
        // Loads the row savePending created and changes only its status, to DONE.
        TransactionHistory billTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        billTransaction.setStatus(TransactionStatus.DONE);
        billTransaction.save();
    }

    @Override
    public void delete(long transactionId) {
        TransactionHistory billTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        billTransaction.delete();
    }

    public void saveReferenceId(long transactionId, String referenceId) {
        TransactionHistory billTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        billTransaction.setReferenceNumber(referenceId);
        billTransaction.save();
    }

    /**
     * Routes by source type: a deposit authenticates with the password, a card with the card and
     * the password. Any other type, null included, starts no authentication. The id argument is
     * passed on unchanged.
     */
    public void prepareCall(OnCallReady onCallReady, long notificationId) {
        paymentService = ServiceGenerator.getInstance().createService(PaymentService.class);
        callReady = onCallReady;

        if (getSourceType() == AccountType.DEPOSIT) {
            AuthenticationManager.getInstance().paymentAuthentication(getFragment(), getPassword(), BILL_TRANSACTION_AUTHENTICATION_MANAGER, "", notificationId);
        }
        else if (getSourceType() == AccountType.CARD) {
            AuthenticationManager.getInstance().cardAuthentication(getFragment(), source, BILL_TRANSACTION_AUTHENTICATION_MANAGER, "", getPassword(), notificationId, true);
        }
    }

    @Override
    public String getSmsRequest() {
        String smsRequest;

        // Every non-DEPOSIT type, null included, falls into the card branch here, unlike
        // prepareCall, which does nothing for such types.
        if (getSourceType() == AccountType.DEPOSIT) {
            StringBuilder result = new StringBuilder("");
            // The leading code is the enum ordinal, so reordering SmsOperation changes what is
            // sent. The fields are code, bill id, payment id and deposit number, followed by the
            // separator-led username and password tail.
            result.append(SmsOperation.PAY_BILL_BY_DEPOSIT.ordinal()).append(BaseRequest.smsSeparator)
                    .append(extraData.get("bill_id")).append(BaseRequest.smsSeparator)
                    .append(extraData.get("pay_id")).append(BaseRequest.smsSeparator)
                    .append(source.getDepositNumber())
                    .append(getDepositSmsAuth());
            smsRequest = result.toString();
        }
        else {
            StringBuilder result = new StringBuilder("");
            result.append(SmsOperation.PAY_BILL_BY_CARD.ordinal()).append(BaseRequest.smsSeparator)
                    .append(extraData.get("bill_id")).append(BaseRequest.smsSeparator)
                    .append(extraData.get("pay_id"))
                    .append(getCardSmsAuth());
            smsRequest = result.toString();
        }

        return smsRequest;
    }

    @Override
    public void savePendingTransactionIntoDatabase(String message, long notificationId) {
        // The message is ignored and the new row id is discarded.
        savePending(notificationId);
    }
}
