package unnamed;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;

import java.util.HashMap;

/**
 * A charge PIN purchase from a deposit or a card. extraData holds ref_num, operator, date,
 * type_id, product_id and service_type. transactionId is the id of its TransactionHistory row
 * once saved. It cannot go by SMS.
 */
public class PinChargePayment extends BaseTransaction {

    public PinChargePayment(BaseFragment fragment, long amount, String title,
                            HashMap<String, String> extraData, ConfirmationHeader header) {
        super(fragment, amount, title, null, extraData, header);
    }

    public PinChargePayment(AppPageFragment page, long amount, String title,
                            HashMap<String, String> extraData, OperatorParams header) {
        super(page, amount, title, null, extraData, header);
    }

    @Override
    protected int getAuthenticationCode() {
        return 108;
    }

    @Override
    public long saveTransactionRecord(long notificationId) {
        return savePendingRecord(new TransactionHistory.ChargePinTransactionBuilder()
                .typeId(Integer.parseInt(vendorData.get("type_id")))
                .vendorId(vendorData.get("service_type"))
                .productId(vendorData.get("product_id"))
                .operator(vendorData.get("operator"))
                .trackId(vendorData.get("ref_num")), notificationId, Long.parseLong(vendorData.get("date")));
    }

    public void commit() {
        markTransactionDone();
    }

    @Override
    public String getSmsRequest() {
        return "NotSupported" + getFragment().getResources().getString(R.string.sms_operation_buy_pin_charge_not_supported);
    }
}
