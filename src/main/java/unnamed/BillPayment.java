package unnamed;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A bill payment from a deposit or a card. extraData holds bill_id, pay_id, bill_type (a BillType
 * name), bil_iquiry_number, target_name, ref_num and date. transactionId is the id of its
 * TransactionHistory row once saved.
 */
public class BillPayment extends BaseTransaction {

    public BillPayment(BaseFragment fragment, long amount, String title, String subtitle,
                       Map<String, String> extraData, ConfirmationHeader header) {
        super(fragment, amount, title, subtitle, new HashMap<>(extraData), header);
    }

    public BillPayment(AppPageFragment page, long amount, String title, String subtitle,
                       HashMap<String, String> extraData, OperatorParams header) {
        super(page, amount, title, subtitle, extraData, header);
    }

    @Override
    protected int getAuthenticationCode() {
        return 105;
    }

    @Override
    public long saveTransactionRecord(long notificationId) {
        return savePendingRecord(new TransactionHistory.BillTransactionBuilder()
                .billId(vendorData.get("bill_id"))
                .paymentId(vendorData.get("pay_id"))
                .billType(BillType.valueOf(vendorData.get("bill_type")))
                .billInquiryNumber(vendorData.get("bil_iquiry_number"))
                .targetName(vendorData.get("target_name"))
                .target("")
                .trackId(vendorData.get("ref_num")), notificationId, Long.parseLong(vendorData.get("date")));
    }

    public void saveTransaction() {
        markTransactionDone();
    }

    public void finish() {
        markTransactionDone();
    }

    public void setReferralNumber(String referralNumber) {
        setReferenceNumber(referralNumber);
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
