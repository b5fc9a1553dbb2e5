package unnamed;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A money transfer to a card, deposit, IBAN or institution. extraData holds the target
 * (target_num, target_type, target_name), ref_num, date, people_id, the two notes (description,
 * source_desc) and the transfer reason (reason_code, reason_title). transactionId is the id of its
 * TransactionHistory row once saved.
 */
public class CardTransaction extends BaseTransaction {

    /**
     * IBAN transfers up to this amount go as ACH, larger ones as RTGS unless the user chose ACH.
     */
    private static final long ACH_LIMIT = 150000000L;

    private final String targetName;

    public CardTransaction(BaseFragment fragment, long amount, String title, String subtitle,
                           HashMap<String, String> extraData, ConfirmationHeader header, String targetName) {
        super(fragment, amount, title, subtitle, extraData, header);
        this.targetName = targetName;
    }

    public CardTransaction(AppPageFragment page, long amount, String title, String subtitle,
                           HashMap<String, String> extraData, OperatorParams header, String targetName) {
        super(page, amount, title, subtitle, extraData, header);
        this.targetName = targetName;
    }

    /**
     * ACH below ACH_LIMIT, or where the ACH/RTGS dialog was answered with ACH, as the confirmation's
     * ticket type reads it.
     */
    private boolean isAch() {
        return getAmount() > 0 && getAmount() < ACH_LIMIT
                || Boolean.TRUE.toString().equals(vendorData.get("ach_selected_when_rtgs_available"));
    }

    private AccountType getTargetType() {
        return AccountType.valueOf(vendorData.get("target_type"));
    }

    /**
     * 100 ACH and 101 RTGS (IBAN), 102 card, 103 deposit, 104 Shetab card, 109 institution.
     */
    @Override
    protected int getAuthenticationCode() {
        if ("true".equals(vendorData.get("institute")))
            return 109;
        switch (getTargetType()) {
            case IBAN:
                return isAch() ? 100 : 101;
            case DEPOSIT:
                return 103;
            case CARD_SHETAB:
                return 104;
            case INS_TRANSFER:
                return 109;
            default:
                return 102;
        }
    }

    @Override
    public long saveTransactionRecord(long notificationId) {
        transactionId = new TransactionHistory.TransferTransactionBuilder("true".equals(vendorData.get("institute")))
                .peopleId(Long.parseLong(vendorData.get("people_id")))
                .target(vendorData.get("target_num"))
                .targetType(getTargetType().getCode())
                .targetName(targetName)
                .reasonCode(getReasonCode())
                .reasonTitle(getReasonTitle())
                .referenceNumber("")
                .trackId(vendorData.get("ref_num"))
                .source(getAccountType() == AccountType.DEPOSIT ? account.getDepositNumber() : account.getPan())
                .sourceType(getAccountType().getCode())
                .status(TransactionStatus.PENDING)
                .notificationId(notificationId)
                .title(title)
                .amount(getAmount() * -1L)
                .date(getDate())
                .build().save();
        return transactionId;
    }

    public void complete() {
        markTransactionDone();
    }

    public void markSucceeded() {
        markTransactionDone();
    }

    public void saveToHistory() {
        markTransactionDone();
    }

    /**
     * The transfer did not go through: its pending record is removed.
     */
    public void markFailed() {
        deletePendingTransaction();
    }

    public void fail() {
        markFailed();
    }

    public void setTrackingNumber(String trackingNumber) {
        setReferenceNumber(trackingNumber);
    }

    /**
     * Fields joined with smsSeparator: operation code, then the source, amount and target in the
     * order of each operation, then the credentials. IBAN and deposit targets need a deposit
     * source for the deposit forms. A Shetab card target cannot go by SMS.
     */
    @Override
    public String getSmsRequest() {
        String s = String.valueOf(BaseRequest.smsSeparator);
        switch (getTargetType()) {
            case CARD:
                return SmsOperation.CARD_TO_PAN_TRANSFER.getValue() + s + vendorData.get("target_num") + s + amount + getCardSmsSuffix();
            case IBAN:
                if (isAch())
                    return SmsOperation.ACH_NORMAL_TRANSFER.getValue() + s + account.getDepositNumber() + s + amount
                            + s + vendorData.get("target_num") + getDepositSmsSuffix();
                return SmsOperation.RTGS_NORMAL_TRANSFER.getValue() + s + account.getDepositNumber() + s + amount
                        + s + vendorData.get("target_num") + s + vendorData.get("target_name")
                        + s + vendorData.get("target_name") + getDepositSmsSuffix();
            case DEPOSIT:
                if (getAccountType() == AccountType.CARD)
                    return SmsOperation.CARD_TO_DEPOSIT_TRANSFER.getValue() + s + vendorData.get("target_num") + s + amount + getCardSmsSuffix();
                return SmsOperation.DEPOSIT_TRANSFER.getValue() + s + account.getDepositNumber() + s + amount
                        + s + vendorData.get("target_num") + getDepositSmsSuffix();
            default:
                return "NotSupported" + getFragment().getResources().getString(R.string.sms_operation_card_shetab_not_supported);
        }
    }

    public void setTransferCallbacks(TransferSubscriberCallback callback, CallListener callListener) {
        setCallback(callback);
        setCallListener(callListener);
    }

    public void setCallbacks(TransferSubscriberCallback callback, CallListener callListener) {
        setTransferCallbacks(callback, callListener);
    }

    /**
     * The transaction enqueues its own call: a success marks the record done and reports its id
     * with the answer, a failure reports onFailure.
     */
    public void setListeners(TransactionResultListener listener, CallListener callListener) {
        setCallListener(callListener);
        setCallback(new TransferSubscriberCallback() {
            @Override
            public <T> void onTransferStart(Call<T> call, long id) {
                call.enqueue(new ApiCallback4<T>((BaseActivity) getFragment().getActivity(), CardTransaction.this) {
                    @Override
                    public void onTransferSuccess(Call<T> call, Response<T> response) {
                        markTransactionDone();
                        listener.onSuccess(id, response.body());
                    }

                    @Override
                    public void onTransferError(Call<T> call, Throwable t) {
                        listener.onFailure();
                    }
                });
            }
        });
    }

    public long getRequestId() {
        return transactionId;
    }

    public long getDate() {
        return Long.parseLong(vendorData.get("date"));
    }

    public HashMap<String, String> getDetails() {
        return vendorData;
    }

    public HashMap<String, String> getConfirmInfo() {
        return vendorData;
    }

    public ConfirmationHeader getHeader() {
        return image;
    }

    public AccountType getSourceAccountType() {
        return getAccountType();
    }

    public String getTargetName() {
        return targetName;
    }

    public String getDescription() {
        return vendorData.get("description");
    }

    public String getTransferDescription() {
        return vendorData.get("source_desc");
    }

    public String getReasonCode() {
        return vendorData.get("reason_code");
    }

    public String getReasonTitle() {
        return vendorData.get("reason_title");
    }
}
