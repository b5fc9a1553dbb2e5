package unnamed;

import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.orm.SugarRecord;

import java.util.HashMap;

/**
 * A purchase from a shop's QR code. extraData holds store_name, store_image_url, merchant_id,
 * terminal_id, date and TYPE. transactionId is the id of its TransactionHistory row once saved.
 * It cannot go by SMS.
 */
public class ShopPayment extends BaseTransaction {

    public long transactionId;

    public ShopPayment(BaseFragment fragment, long amount, String title,
                       HashMap<String, String> extraData, ConfirmationHeader header) {
        super(fragment, amount, title, null, extraData, header);
    }

    @Override
    protected int getAuthenticationCode() {
        return 110;
    }

    @Override
    public long saveTransactionRecord(long notificationId) {
        transactionId = new TransactionHistory.ShopTransactionBuilder()
                .target(vendorData.get("merchant_id"))
                .targetName(vendorData.get("store_name"))
                .terminalId(vendorData.get("terminal_id"))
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

    public void onPaymentSucceeded() {
        markTransactionDone();
    }

    /**
     * The purchase did not go through: its pending record is removed.
     */
    public void onPaymentFailed() {
        deletePendingTransaction();
    }

    public void setTraceNumber(String traceNumber) {
        TransactionHistory history = record();
        if (history != null) {
            history.setReferenceNumber(traceNumber);
            transactionId = history.completed();
        }
    }

    public void setTransferCallback(TransferSubscriberCallback callback) {
        setCallback(callback);
    }

    @Override
    public String getSmsRequest() {
        return "NotSupported" + title;
    }
}
