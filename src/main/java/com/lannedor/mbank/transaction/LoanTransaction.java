/*
 * Pays toward a loan from a deposit or a card and records the payment locally. savePending stores
 * a PENDING loan history row, and prepareCall starts authentication with the constant 107. done,
 * saveReferenceId and delete then act on the row id savePending returned. getSmsRequest builds the
 * SMS form of the same payment.
 */
package com.lannedor.mbank.transaction;

import com.lannedor.mbank.common.AuthenticationManager;
import com.lannedor.mbank.common.ImageClass;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.OnCallReady;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.ServiceGenerator;
import com.lannedor.mbank.network.service.PaymentService;
import com.lannedor.mbank.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class LoanTransaction extends BaseTransaction {
    private PaymentService paymentService;
    private static final int LOAN_TRANSACTION_AUTHENTICATION_MANAGER = 107;
    private OnCallReady callReady;

    public LoanTransaction(AppPageFragment fragment, long amount, List<String> headerData, HashMap<String, String> extraData, ImageClass image) {
        super(fragment, amount, headerData, extraData, image);
    }

    @Override
    public long savePending(long notificationId) {
        // Unlike the other transactions, the date comes from TimeUtil.getCurrentDate rather than
        // extraData, so only loan_number, target_name and ref_num are read. The amount is negated,
        // so 300000 is stored as -300000. The source is the deposit number for DEPOSIT and the PAN
        // otherwise.
        TransactionHistory chargeTransaction = new TransactionHistory.LoanTransactionBuilder()
                .loanNumber(extraData.get("loan_number"))
                .loanOwner(extraData.get("target_name"))
                .trackId(extraData.get("ref_num"))
                .status(TransactionStatus.PENDING)
                .amount(getAmount() * -1)
                .date(TimeUtil.getCurrentDate())
                .note("")
                .source((getSourceType() == AccountType.DEPOSIT) ? source.getDepositNumber() : source.getPan())
                .notificationId(notificationId)
                .build();
        return chargeTransaction.save();
    }

    @Override
    public void done(long transactionId) {
        // Only the status changes; every other field written by savePending stays as it was.
        TransactionHistory billTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        billTransaction.setStatus(TransactionStatus.DONE);
        billTransaction.save();
    }

    public void saveReferenceId(long transactionId, String referenceId) {
        TransactionHistory billTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        billTransaction.setReferenceNumber(referenceId);
        billTransaction.save();
    }

    @Override
    public void delete(long transactionId) {
        TransactionHistory chargeTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        chargeTransaction.delete();
    }

    /**
     * Creates the payment service on each call, then routes by source type. Types other than
     * DEPOSIT and CARD start no authentication.
     */
    public void prepareCall(OnCallReady onCallReady, long notificationId) {
        paymentService = ServiceGenerator.getInstance().createService(PaymentService.class);
        callReady = onCallReady;

        if (getSourceType() == AccountType.DEPOSIT) {
            AuthenticationManager.getInstance().paymentAuthentication(getFragment(), getPassword(), LOAN_TRANSACTION_AUTHENTICATION_MANAGER, "", notificationId);
        } else if (getSourceType() == AccountType.CARD) {
            AuthenticationManager.getInstance().cardAuthentication(getFragment(), source, LOAN_TRANSACTION_AUTHENTICATION_MANAGER, "", getPassword(), notificationId, true);
        }
    }

    @Override
    public String getSmsRequest() {
        StringBuilder result = new StringBuilder("");
        if (getSourceType() == AccountType.DEPOSIT) {
            // Deposit layout: the DEPOSIT_LOAN ordinal, amount, deposit number, loan number and a
            // fixed 0 field, then the username and password tail. For example, writing the
            // separator as S, an amount of 5000 gives code S 5000 S deposit S loan S 0, followed
            // by the tail.
            result.append(SmsOperation.DEPOSIT_LOAN.ordinal()).append(BaseRequest.smsSeparator)
                    .append(getAmount()).append(BaseRequest.smsSeparator)
                    .append(source.getDepositNumber()).append(BaseRequest.smsSeparator)
                    .append(extraData.get("loan_number")).append(BaseRequest.smsSeparator)
                    .append("0")
                    .append(getDepositSmsAuth());
        } else {
            // The card layout omits the deposit number and the fixed 0, and the card tail supplies
            // the PAN, expiry, CVV2 and password. Every non-DEPOSIT type lands here.
            result.append(SmsOperation.CARD_LOAN.ordinal()).append(BaseRequest.smsSeparator)
                    .append(getAmount()).append(BaseRequest.smsSeparator)
                    .append(extraData.get("loan_number"))
                    .append(getCardSmsAuth());
        }
        return result.toString();
    }

    @Override
    public void savePendingTransactionIntoDatabase(String message, long notificationId) {
        // Ignores the message and drops the saved row id.
        savePending(notificationId);
    }
}
