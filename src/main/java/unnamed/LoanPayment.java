package unnamed;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.HashMap;

/**
 * A loan installment payment from a deposit or a card. extraData holds loan_number, target_name
 * (the loan owner), target_type and ref_num. transactionId is the id of its TransactionHistory row
 * once saved.
 */
public class LoanPayment extends BaseTransaction {

    public LoanPayment(BaseFragment fragment, long amount, String title, String subtitle,
                       HashMap<String, String> extraData, ConfirmationHeader header) {
        super(fragment, amount, title, subtitle, extraData, header);
    }

    public LoanPayment(AppPageFragment page, long amount, String title, String subtitle,
                       HashMap<String, String> extraData, OperatorParams header) {
        super(page, amount, title, subtitle, extraData, header);
    }

    @Override
    protected int getAuthenticationCode() {
        return 107;
    }

    @Override
    public long saveTransactionRecord(long notificationId) {
        return savePendingRecord(new TransactionHistory.LoanTransactionBuilder()
                .loanNumber(vendorData.get("loan_number"))
                .loanOwner(vendorData.get("target_name"))
                .targetType(AccountType.LOAN_NUMBER.getCode())
                .trackId(vendorData.get("ref_num")), notificationId, System.currentTimeMillis());
    }

    public void saveTransaction() {
        markTransactionDone();
    }

    public long getPaidAmount() {
        return getAmount();
    }

    public void setTrackingNumber(String trackingNumber) {
        setReferenceNumber(trackingNumber);
    }

    /**
     * Links the record to the payee: a people id (-1 or -2 when the loan is not a contact's) and
     * the loan number as target.
     */
    public void setTargetInfo(long peopleId, String target) {
        TransactionHistory history = record();
        if (history != null) {
            history.setPeopleId(peopleId);
            history.setTarget(target);
            transactionId = history.completed();
        }
    }

    public void setPayeeDetails(long peopleId, String target) {
        setTargetInfo(peopleId, target);
    }

    /**
     * Fields joined with smsSeparator: operation code and amount, then the deposit number, loan
     * number and "0" with the deposit credentials, or the loan number with the card credentials.
     */
    @Override
    public String getSmsRequest() {
        String s = String.valueOf(BaseRequest.smsSeparator);
        if (getAccountType() == AccountType.DEPOSIT)
            return SmsOperation.DEPOSIT_LOAN.getValue() + s + getAmount() + s + account.getDepositNumber()
                    + s + vendorData.get("loan_number") + s + "0" + getDepositSmsSuffix();
        return SmsOperation.CARD_LOAN.getValue() + s + getAmount() + s + vendorData.get("loan_number") + getCardSmsSuffix();
    }
}
