package unnamed;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.orm.SugarRecord;

import java.util.HashMap;

/**
 * A charge PIN purchase from a deposit or a card. extraData holds ref_num, operator, date,
 * type_id, product_id and service_type. transactionId is the id of its TransactionHistory row
 * once saved. It cannot go by SMS.
 */
public class PinChargePayment extends BaseTransaction {

    public long transactionId;

    public PinChargePayment(BaseFragment fragment, long amount, String title,
                            HashMap<String, String> extraData, ConfirmationHeader header) {
        super(fragment, amount, title, null, extraData, header);
    }

    @Override
    protected int getAuthenticationCode() {
        return 108;
    }

    @Override
    public long saveTransactionRecord(long notificationId) {
        transactionId = new TransactionHistory.ChargePinTransactionBuilder()
                .typeId(Integer.parseInt(vendorData.get("type_id")))
                .vendorId(vendorData.get("service_type"))
                .productId(vendorData.get("product_id"))
                .operator(vendorData.get("operator"))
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

    public void commit() {
        markTransactionDone();
    }

    public void setBalance(Long balance) {
        TransactionHistory history = record();
        if (history != null && balance != null) {
            history.setBalance(balance);
            transactionId = history.completed();
        }
    }

    public void setRequestListener(TransferSubscriberCallback callback) {
        setCallback(callback);
    }

    @Override
    public String getSmsRequest() {
        return "NotSupported" + getFragment().getResources().getString(R.string.sms_operation_buy_pin_charge_not_supported);
    }
}
