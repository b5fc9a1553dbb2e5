/*
 * Handles a top-up purchase paid from a deposit or a card, built from a page and a vendorData map
 * of string fields. saveTransactionRecord writes a pending history row and keeps its id in
 * transactionId. updateBalance, updateReferenceNumber, markTransactionDone and
 * deletePendingTransaction later reload that row by this id, so they rely on the save having run.
 * getSmsRequest builds the separator-joined text form of the same request.
 */
package unnamed;

import com.orm.SugarRecord;
import android.text.TextUtils;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.OTPRequest;

import java.util.HashMap;
import java.util.Objects;

public class TopupTransaction extends BaseTransaction {

    /**
     * Set by saveTransactionRecord, then replaced by the value that completed() returns after each
     * update.
     */
    public long transactionId;

    public TopupTransaction(BaseFragment fragment, long amount, String title, String confirmationGuideline,
                            HashMap<String, String> vendorData, ConfirmationHeader confirmationHeader) {
        super(fragment, amount, title, confirmationGuideline, vendorData, confirmationHeader);
    }

    public TopupTransaction(AppPageFragment page, long amount, String title, String confirmationGuideline,
                            HashMap<String, String> vendorData, OperatorParams confirmationHeader) {
        super(page, amount, title, confirmationGuideline, vendorData, confirmationHeader);
    }

    /**
     * Has the page (an AuthenticationCallback) sign the top-up as its account type needs: a deposit
     * with the session or the login, a card with its details and PIN. Other account types request
     * nothing.
     */
    public void submitTopupRequest(TransferSubscriberCallback apiCallback) {
        if (getAccountType() == AccountType.DEPOSIT) {
            AuthenticationManager.getInstance().requestAuthentication((AuthenticationCallback) getFragment(), 106);
        } else if (getAccountType() == AccountType.CARD) {
            // The card path also passes transactionId. The OTP type switches to InternetPackageBuy
            // whenever vendorData contains an internet_traffic key, whatever its value.
            AuthenticationManager.getInstance().authenticateWithMessage((AuthenticationCallback) getFragment(), this.account, 106, "", null, this.transactionId, true, getTransactionDescription(), vendorData.containsKey("internet_traffic") ? OTPRequest.ClientTransactionType.InternetPackageBuy : OTPRequest.ClientTransactionType.TopupChargeBuy);
        }
    }

    public void updateBalance(Long balance) {
        // This relies on the row saved by saveTransactionRecord still existing under
        // transactionId.
        TransactionHistory transactionHistory = SugarRecord.findById(TransactionHistory.class, transactionId);
        transactionHistory.setBalance(balance);
        // The id returned by completed() replaces transactionId, as in updateReferenceNumber and
        // markTransactionDone.
        transactionId = transactionHistory.completed();
    }

    public void updateReferenceNumber(String refNumber) {
        TransactionHistory transactionHistory = SugarRecord.findById(TransactionHistory.class, transactionId);
        transactionHistory.setReferenceNumber(refNumber);
        transactionId = transactionHistory.completed();
    }

    @Override
    public void deletePendingTransaction() {
        TransactionHistory transactionHistory = SugarRecord.findById(TransactionHistory.class, transactionId);
        // The row is removed, but transactionId keeps its old value.
        transactionHistory.delete();
    }

    @Override
    public void markTransactionDone() {
        TransactionHistory transactionHistory = SugarRecord.findById(TransactionHistory.class, transactionId);
        transactionHistory.setStatus(TransactionStatus.DONE);
        transactionId = transactionHistory.completed();
    }

    @Override
    public String getSmsRequest() {
        if (getAccountType() == AccountType.DEPOSIT) {
            // Joined with smsSeparator: operation code, amount, service type, product id,
            // destination number and deposit number. The deposit suffix then follows with no
            // separator, and a missing vendorData key appears as the text null.
            return (String.valueOf(SmsOperation.DEPOSIT_TOPUP.getValue()) + BaseRequest.smsSeparator +
                    getAmount() + BaseRequest.smsSeparator + vendorData.get("service_type") +
                    BaseRequest.smsSeparator + vendorData.get("product_id") +
                    BaseRequest.smsSeparator + vendorData.get("dest_phone_number") +
                    BaseRequest.smsSeparator +
                    account.getDepositNumber() + getDepositSmsSuffix());
        } else {
            // The card form carries no account number, and its suffix comes straight after the
            // destination number.
            return (String.valueOf(SmsOperation.CARD_TOPUP.getValue()) + BaseRequest.smsSeparator
                    + getAmount() + BaseRequest.smsSeparator + vendorData.get("service_type") +
                    BaseRequest.smsSeparator + vendorData.get("product_id") +
                    BaseRequest.smsSeparator + vendorData.get("dest_phone_number") +
                    getCardSmsSuffix());
        }
    }

    @Override
    protected int getAuthenticationCode() {
        // This matches the code that submitTopupRequest passes to both authentication calls.
        return 106;
    }

    @Override
    public String getVendorType() {
        return String.valueOf(2);
    }

    @Override
    public void savePendingTransactionIntoDatabase(String smsNumber, long notifId) {
        // Only the notification id is recorded, and the call also sets transactionId.
        saveTransactionRecord(notifId);
    }

    @Override
    public long saveTransactionRecord(long notifId) {
        // A missing or empty people_id gives 0 and selects the builder without peopleId; any other
        // value must parse as a long. E.g. "42" takes the first branch with peopleId 42. type_id
        // and date must parse too, or the save throws.
        long peopleId = (!TextUtils.isEmpty(vendorData.get("people_id"))) ? Long.parseLong(vendorData.get("people_id")) : 0;
        if (peopleId != 0) {
            // Both branches store the amount negated, e.g. 5000 becomes -5000, with PENDING
            // status. The result of save() becomes transactionId. In this branch a card with no
            // PAN gets an empty source.
            transactionId = new TransactionHistory.ChargeTransactionBuilder()
                    .peopleId(Long.parseLong(Objects.requireNonNull(vendorData.get("people_id"))))
                    .typeId(Integer.valueOf(vendorData.get("type_id")))
                    .vendorId(vendorData.get("service_type"))
                    .productId(vendorData.get("product_id"))
                    .isAmazing(Boolean.valueOf(vendorData.get("is_amazing")))
                    .operator(vendorData.get("operator"))
                    .operatorSimType(vendorData.get("sim_type"))
                    .internetTraffic(vendorData.get("internet_traffic"))
                    .subTitle(subtitle)
                    .target(vendorData.get("dest_phone_number"))
                    .targetName(vendorData.get("name"))
                    .trackId(vendorData.get("ref_num"))
                    .status(TransactionStatus.PENDING)
                    .note("")
                    .source(getAccountType() == AccountType.DEPOSIT ?
                                    account.getDepositNumber() :
                                    account.getPan() != null ? account.getPan() : "")
                    .sourceType(getAccountType().getCode())
                    .notificationId(notifId)
                    .title(title)
                    .amount(getAmount() * -1L)
                    .date(Long.parseLong(vendorData.get("date")))
                    .build().save();
        } else {
            // These are the same fields without peopleId, and here a card source is whatever
            // getPan() returns.
            transactionId = new TransactionHistory.ChargeTransactionBuilder()
                    .typeId(Integer.valueOf(vendorData.get("type_id")))
                    .vendorId(vendorData.get("service_type"))
                    .productId(vendorData.get("product_id"))
                    .isAmazing(Boolean.valueOf(vendorData.get("is_amazing")))
                    .operator(vendorData.get("operator"))
                    .operatorSimType(vendorData.get("sim_type"))
                    .internetTraffic(vendorData.get("internet_traffic"))
                    .subTitle(subtitle)
                    .target(vendorData.get("dest_phone_number"))
                    .targetName(vendorData.get("name"))
                    .trackId(vendorData.get("ref_num"))
                    .status(TransactionStatus.PENDING)
                    .note("")
                    .source(getAccountType() == AccountType.DEPOSIT ?
                                    account.getDepositNumber() : account.getPan())
                    .sourceType(getAccountType().getCode())
                    .notificationId(notifId)
                    .title(title)
                    .amount(getAmount() * -1L)
                    .date(Long.parseLong(vendorData.get("date")))
                    .build().save();
        }
        // The same id is kept in transactionId and returned to the caller.
        return transactionId;
    }
}
