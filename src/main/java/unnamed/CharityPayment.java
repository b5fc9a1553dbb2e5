package unnamed;

import com.lannedor.mbank.databaseModel.TransactionHistory;

import java.util.HashMap;

/**
 * A donation to a charity project from a deposit or a card. extraData holds projectID,
 * target_name, charity_image_url and date. transactionId is the id of its TransactionHistory row
 * once saved. It cannot go by SMS.
 */
public class CharityPayment extends BaseTransaction {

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
        return savePendingRecord(new TransactionHistory.CharityTransactionBuilder()
                .target(vendorData.get("projectID"))
                .targetName(vendorData.get("target_name"))
                .imageAddress(vendorData.get("charity_image_url")), notificationId, Long.parseLong(vendorData.get("date")));
    }

    public void execute() {
        markTransactionDone();
    }

    public void setPaymentReference(String paymentReference) {
        setReferenceNumber(paymentReference);
    }
}
