package unnamed;

import com.lannedor.mbank.databaseModel.TransactionHistory;

import java.util.HashMap;

/**
 * A purchase from a shop's QR code. extraData holds store_name, store_image_url, merchant_id,
 * terminal_id, date and TYPE. transactionId is the id of its TransactionHistory row once saved.
 * It cannot go by SMS.
 */
public class ShopPayment extends BaseTransaction {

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
        return savePendingRecord(new TransactionHistory.ShopTransactionBuilder()
                .target(vendorData.get("merchant_id"))
                .targetName(vendorData.get("store_name"))
                .terminalId(vendorData.get("terminal_id")), notificationId, Long.parseLong(vendorData.get("date")));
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
        setReferenceNumber(traceNumber);
    }
}
