package unnamed;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TransactionStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * A PayBoom purchase. The PayBoom library makes the payment itself: pay goes through the screen's
 * authentication (code 112), then hands no call to the screen's callback, which starts the library's
 * payment with the selected card and PIN. extraData
 * holds store_name, store_image_url, PEOPLE_NAME, PEOPLE_MOBILE, date and TYPE. transactionId is
 * the id of its TransactionHistory row once saved. It cannot go by SMS.
 */
public class ExtraShopPayment extends BaseTransaction {

    private String paymentRef;
    private String pspPaymentRef;
    private Long peopleId;

    public ExtraShopPayment(BaseFragment fragment, long amount, String title, String subtitle,
                            Map<String, String> extraData, ConfirmationHeader header) {
        super(fragment, amount, title, subtitle, new HashMap<>(extraData), header);
    }

    public ExtraShopPayment(AppPageFragment page, long amount, String title, String subtitle,
                            Map<String, String> extraData, OperatorParams image) {
        super(page, amount, title, subtitle, new HashMap<>(extraData), image);
    }

    @Override
    protected int getAuthenticationCode() {
        return 112;
    }

    @Override
    public long saveTransactionRecord(long notificationId) {
        transactionId = new TransactionHistory.PayBoomTransactionBuilder()
                .storeName(vendorData.get("store_name"))
                .storeImageUrl(vendorData.get("store_image_url"))
                .peopleName(vendorData.get("PEOPLE_NAME"))
                .peopleMobile(vendorData.get("PEOPLE_MOBILE"))
                .targetName(vendorData.get("store_name"))
                .status(TransactionStatus.PENDING)
                .note("")
                .source(account == null ? null : getAccountType() == AccountType.DEPOSIT ? account.getDepositNumber() : account.getPan())
                .notificationId(notificationId)
                .title(title)
                .amount(getAmount() * -1L)
                .date(Long.parseLong(vendorData.get("date")))
                .build().save();
        return transactionId;
    }

    public void pay() {
        pay(getRequestHandler());
    }

    /**
     * The payment went through: the record (written now if the flow had none) is marked done with
     * the references and the contact.
     */
    public void save() {
        if (record() == null)
            saveTransactionRecord(-1L);
        TransactionHistory history = record();
        if (pspPaymentRef != null)
            history.setReferenceNumber(pspPaymentRef);
        if (paymentRef != null)
            history.setTrackId(paymentRef);
        if (peopleId != null)
            history.setPeopleId(peopleId);
        history.setStatus(TransactionStatus.DONE);
        transactionId = history.completed();
    }

    /**
     * The payment did not go through: its pending record is removed.
     */
    public void markFailed() {
        deletePendingTransaction();
    }

    /**
     * The library reported an error: the record keeps the reference and the message as its note.
     */
    public void markError(String reference, String message) {
        TransactionHistory history = record();
        if (history != null) {
            history.setReferenceNumber(reference);
            history.setNote(message);
            history.setStatus(TransactionStatus.GENERAL_ERROR);
            transactionId = history.completed();
        }
    }

    public AccountCard getSelectedCard() {
        return account;
    }

    public String getPin() {
        return getPassword();
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setPaymentRef(String paymentRef) {
        this.paymentRef = paymentRef;
    }

    public void setPspPaymentRef(String pspPaymentRef) {
        this.pspPaymentRef = pspPaymentRef;
    }

    public void setPeopleId(Long peopleId) {
        this.peopleId = peopleId;
    }
}
