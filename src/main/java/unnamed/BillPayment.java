package unnamed;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.orm.SugarRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * A bill payment from a deposit or a card. extraData holds bill_id, pay_id, bill_type (a BillType
 * name), bil_iquiry_number, target_name, ref_num and date. transactionId is the id of its
 * TransactionHistory row once saved.
 */
public class BillPayment extends BaseTransaction {

    public long transactionId;

    public BillPayment(BaseFragment fragment, long amount, String title, String subtitle,
                       Map<String, String> extraData, ConfirmationHeader header) {
        super(fragment, amount, title, subtitle, new HashMap<>(extraData), header);
    }

    @Override
    protected int getAuthenticationCode() {
        return 105;
    }

    @Override
    public long saveTransactionRecord(long notificationId) {
        transactionId = new TransactionHistory.BillTransactionBuilder()
                .billId(vendorData.get("bill_id"))
                .paymentId(vendorData.get("pay_id"))
                .billType(BillType.valueOf(vendorData.get("bill_type")))
                .billInquiryNumber(vendorData.get("bil_iquiry_number"))
                .targetName(vendorData.get("target_name"))
                .target("")
                .trackId(vendorData.get("ref_num"))
                .status(TransactionStatus.PENDING)
                .note("")
                .source(getAccountType() == AccountType.DEPOSIT ? account.getDepositNumber() : account.getPan())
                .sourceType(getAccountType().getCode())
                .notificationId(notificationId)
                .title(title)
                .amount(getAmount() * -1L)
                .date(Long.parseLong(vendorData.get("date")))
                .build().save();
        return transactionId;
    }

    @Override
    public void savePendingTransactionIntoDatabase(String message, long notificationId) {
        saveTransactionRecord(notificationId);
    }

    private TransactionHistory record() {
        return SugarRecord.findById(TransactionHistory.class, transactionId);
    }

    @Override
    public void markTransactionDone() {
        TransactionHistory history = record();
        if (history != null) {
            history.setStatus(TransactionStatus.DONE);
            transactionId = history.completed();
        }
    }

    @Override
    public void deletePendingTransaction() {
        TransactionHistory history = record();
        if (history != null)
            history.delete();
    }

    public void saveTransaction() {
        markTransactionDone();
    }

    public void finish() {
        markTransactionDone();
    }

    public void setBalance(Long balance) {
        TransactionHistory history = record();
        if (history != null && balance != null) {
            history.setBalance(balance);
            transactionId = history.completed();
        }
    }

    public void setReferralNumber(String referralNumber) {
        TransactionHistory history = record();
        if (history != null) {
            history.setReferenceNumber(referralNumber);
            transactionId = history.completed();
        }
    }

    public void setRequestListener(TransferSubscriberCallback callback) {
        setCallback(callback);
    }

    public AccountCard getCard() {
        return account;
    }

    /**
     * Fields joined with smsSeparator: operation code, bill id, pay id, then the deposit number
     * and deposit credentials, or the card credentials.
     */
    @Override
    public String getSmsRequest() {
        String s = String.valueOf(BaseRequest.smsSeparator);
        if (getAccountType() == AccountType.DEPOSIT)
            return SmsOperation.PAY_BILL_BY_DEPOSIT.getValue() + s + vendorData.get("bill_id") + s + vendorData.get("pay_id")
                    + s + account.getDepositNumber() + getDepositSmsSuffix();
        return SmsOperation.PAY_BILL_BY_CARD.getValue() + s + vendorData.get("bill_id") + s + vendorData.get("pay_id")
                + getCardSmsSuffix();
    }
}
