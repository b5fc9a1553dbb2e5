package unnamed;

import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.orm.SugarRecord;

import java.util.HashMap;

/**
 * A donation to a charity project from a deposit or a card. extraData holds projectID,
 * target_name, charity_image_url and date. transactionId is the id of its TransactionHistory row
 * once saved. It cannot go by SMS.
 */
public class CharityPayment extends BaseTransaction {

    public long transactionId;

    public CharityPayment(BaseFragment fragment, long amount, String title,
                          HashMap<String, String> extraData, ConfirmationHeader header) {
        super(fragment, amount, title, extraData.get("target_name"), extraData, header);
    }

    @Override
    protected int getAuthenticationCode() {
        return 111;
    }

    @Override
    public long saveTransactionRecord(long notificationId) {
        transactionId = new TransactionHistory.CharityTransactionBuilder()
                .target(vendorData.get("projectID"))
                .targetName(vendorData.get("target_name"))
                .imageAddress(vendorData.get("charity_image_url"))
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

    public void execute() {
        markTransactionDone();
    }

    public void setPaymentReference(String paymentReference) {
        TransactionHistory history = record();
        if (history != null) {
            history.setReferenceNumber(paymentReference);
            transactionId = history.completed();
        }
    }

    @Override
    public String getSmsRequest() {
        return "NotSupported" + title;
    }
}
