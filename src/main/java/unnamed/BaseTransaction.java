package unnamed;

import android.text.TextUtils;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.orm.SugarRecord;

import java.util.HashMap;

import io.reactivex.Single;
import retrofit2.Call;

/**
 * A payment shown on the confirmation screen: amount, header texts and picture, the vendor data of
 * the subclass, and the source account or card with the credentials the screen collects (password
 * or PIN, CVV2, ticket).
 * <p>
 * pay signs a request header with those credentials and hands it, with the id returned by save, to
 * the authentication listener (the confirmation screen), which builds the request for the code of
 * the subclass and sends the call through getRequestHandler. The handler passes the call on to the
 * screen's TransferSubscriberCallback, which enqueues it; a Bamboo request (Single) goes the same
 * way to a CallListener. By SMS the transaction is the request
 * itself (getSmsRequest).
 */
public abstract class BaseTransaction implements ApiRequest2 {

    /**
     * Receives a prepared call and the id of the transaction's record.
     */
    public interface CallHandler {
        <T> void send(Call<T> call, long transactionId);
    }

    /**
     * Receives a prepared Bamboo request and the id of the transaction's record.
     */
    public interface SingleHandler {
        <T> void send(Single<T> request, long transactionId);
    }

    private final BaseFragment fragment;
    protected long amount;
    protected String title;
    protected String subtitle;
    protected HashMap<String, String> vendorData;
    protected ConfirmationHeader image;
    protected AccountCard account;
    private AccountType accountType;
    private String password;
    private String cvv2;
    private String ticket;
    private long recordId = -1;
    private AuthenticationCallback authenticationListener;
    private TransferSubscriberCallback callback;
    private CallListener callListener;
    /**
     * The id of the transaction's TransactionHistory row once saved.
     */
    public long transactionId;

    private final CallHandler requestHandler = new CallHandler() {
        @Override
        public <T> void send(Call<T> call, long transactionId) {
            if (callback != null)
                callback.onTransferStart(call, transactionId);
        }
    };

    private final SingleHandler bambooRequestHandler = new SingleHandler() {
        @Override
        public <T> void send(Single<T> request, long transactionId) {
            callListener.onCallStarted(request, transactionId);
        }
    };

    public BaseTransaction(BaseFragment fragment, long amount, String title, String subtitle,
                           HashMap<String, String> vendorData, ConfirmationHeader image) {
        this.fragment = fragment;
        this.amount = amount;
        this.title = title;
        this.subtitle = subtitle;
        this.vendorData = vendorData;
        this.image = image;
    }

    /**
     * A payment started from a com.lannedor.mbank page (AppPageFragment, the support-library
     * family). The page is not kept, so getFragment() is null for it.
     */
    public BaseTransaction(AppPageFragment page, long amount, String title, String subtitle,
                           HashMap<String, String> vendorData, OperatorParams image) {
        this((BaseFragment) null, amount, title, subtitle, vendorData, new ConfirmationHeader(image.getResId(), image.getAddress()));
    }

    /**
     * The request code the confirmation screen builds this payment's request for.
     */
    protected abstract int getAuthenticationCode();

    public abstract long saveTransactionRecord(long notificationId);

    @Override
    public void savePendingTransactionIntoDatabase(String message, long notificationId) {
        saveTransactionRecord(notificationId);
    }

    /**
     * Fills the fields every pending record shares (status, empty note, source and its type,
     * notification id, title, amount as a debit, date), writes the record and keeps its id.
     */
    protected long savePendingRecord(TransactionHistory.TransactionBuilder builder, long notificationId, long date) {
        transactionId = builder.status(TransactionStatus.PENDING)
                .note("")
                .source(getAccountType() == AccountType.DEPOSIT ? account.getDepositNumber() : account.getPan())
                .sourceType(getAccountType().getCode())
                .notificationId(notificationId)
                .title(title)
                .amount(getAmount() * -1L)
                .date(date)
                .build().save();
        return transactionId;
    }

    protected TransactionHistory record() {
        return SugarRecord.findById(TransactionHistory.class, transactionId);
    }

    public void markTransactionDone() {
        TransactionHistory history = record();
        if (history != null) {
            history.setStatus(TransactionStatus.DONE);
            transactionId = history.completed();
        }
    }

    public void deletePendingTransaction() {
        TransactionHistory history = record();
        if (history != null)
            history.delete();
    }

    public void setBalance(Long balance) {
        TransactionHistory history = record();
        if (history != null && balance != null) {
            history.setBalance(balance);
            transactionId = history.completed();
        }
    }

    public void setReferenceNumber(String referenceNumber) {
        TransactionHistory history = record();
        if (history != null) {
            history.setReferenceNumber(referenceNumber);
            transactionId = history.completed();
        }
    }

    /**
     * Payments that cannot go by SMS answer with SmsSender's "NotSupported" prefix.
     */
    @Override
    public String getSmsRequest() {
        return "NotSupported" + title;
    }

    /**
     * The vendor this payment goes to, or null when it has none.
     */
    public String getVendorType() {
        return null;
    }

    /**
     * Writes the pending record; its id is the one pay reports the request with.
     */
    public long save(long notificationId) {
        recordId = saveTransactionRecord(notificationId);
        return recordId;
    }

    /**
     * Signs the request header: a deposit with the username and password (or the session when no
     * password was typed), a card with PIN, CVV2 and expiry date (or the card session).
     */
    public void pay(CallHandler handler) {
        BaseRequest.Builder builder = new BaseRequest.Builder();
        if (accountType == AccountType.DEPOSIT) {
            if (!TextUtils.isEmpty(password)) {
                builder.username(AuthenticationManager.getInstance().getUsername()).password(password);
            } else if (SessionIdManager.getInstance().isGeneralSessionIdExist()) {
                builder.sessionId(SessionIdManager.getInstance().getGeneralSessionId());
            }
            if (!TextUtils.isEmpty(ticket))
                builder.ticketNumber(ticket);
        } else {
            builder.cvv2(cvv2).expireDate(account.getExpireDate());
            if (!TextUtils.isEmpty(password)) {
                builder.pin(password);
            } else if (SessionIdManager.getInstance().isCardSessionIdExist(account.getPan())) {
                builder.sessionId(SessionIdManager.getInstance().getCardSessionId(account.getPan()));
            }
        }
        if (authenticationListener != null)
            authenticationListener.onAuthenticationComplete(getAuthenticationCode(), builder, recordId);
    }

    /**
     * Forgets the typed credentials, so the payment can be tried again.
     */
    public void reset() {
        password = null;
        cvv2 = null;
        ticket = null;
    }

    public CallHandler getRequestHandler() {
        return requestHandler;
    }

    /**
     * Null unless a CallListener takes the payment's Bamboo requests.
     */
    public SingleHandler getBambooRequestHandler() {
        return callListener != null ? bambooRequestHandler : null;
    }

    protected void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    public void setCallback(TransferSubscriberCallback callback) {
        this.callback = callback;
    }

    public void setApiCallback(TransferSubscriberCallback callback) {
        setCallback(callback);
    }

    public void submit(TransferSubscriberCallback callback) {
        setCallback(callback);
    }

    public void setRequestListener(TransferSubscriberCallback callback) {
        setCallback(callback);
    }

    public void setTransferCallback(TransferSubscriberCallback callback) {
        setCallback(callback);
    }

    public void setPaymentCallback(TransferSubscriberCallback callback) {
        setCallback(callback);
    }

    public void setAuthenticationListener(AuthenticationCallback authenticationListener) {
        this.authenticationListener = authenticationListener;
    }

    /**
     * The same for a com.lannedor.mbank page, which listens with AuthenticationListener (its
     * onRegisterNotComplete also names the page; none is known here).
     */
    public void setListener(final AuthenticationListener listener) {
        setAuthenticationListener(new AuthenticationCallback() {
            @Override
            public void onAuthenticationComplete(int requestCode, BaseRequest.Builder builder, long transactionId) {
                listener.onAuthenticationComplete(requestCode, builder, transactionId);
            }

            @Override
            public void onCardInformationNotComplete(int requestCode, long transactionId) {
                listener.onCardInformationNotComplete(requestCode, transactionId);
            }

            @Override
            public void onRegisterNotComplete(int requestCode, long transactionId) {
                listener.onRegisterNotComplete(requestCode, transactionId, null);
            }
        });
    }

    /**
     * Separator-led deposit credentials for an SMS request: username, then password.
     */
    public String getDepositSmsSuffix() {
        return BaseRequest.smsSeparator + AuthenticationManager.getInstance().getUsername()
                + BaseRequest.smsSeparator + password;
    }

    /**
     * Separator-led card credentials for an SMS request: PAN, expiry date, CVV2, then PIN.
     */
    public String getCardSmsSuffix() {
        return BaseRequest.smsSeparator + account.getPan()
                + BaseRequest.smsSeparator + account.getExpireDate()
                + BaseRequest.smsSeparator + cvv2
                + BaseRequest.smsSeparator + password;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public long getAmount() {
        return amount;
    }

    public long getTransactionAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public String getTransactionDescription() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public HashMap<String, String> getExtraData() {
        return vendorData;
    }

    public HashMap<String, String> getExtras() {
        return vendorData;
    }

    public ConfirmationHeader getImage() {
        return image;
    }

    public ConfirmationHeader getAvatar() {
        return image;
    }

    public AccountCard getSourceCard() {
        return account;
    }

    public AccountCard getAccountCard() {
        return account;
    }

    public AccountCard getCard() {
        return account;
    }

    public void setSourceCard(AccountCard account) {
        this.account = account;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
