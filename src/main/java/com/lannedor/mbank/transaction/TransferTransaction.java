/*
 * Models a money transfer from a card or deposit source: it writes a pending TransactionHistory
 * row, starts authentication on a route chosen by the target type, and renders the same transfer
 * as an SMS command string. savePending returns the value from save(), and saveReferenceId, done
 * and delete later reload that row through findById with it, so they only work after savePending.
 * prepareCall switches on the target_type extra, while getSmsRequest classifies the target_num
 * extra through AccountType.getAccountType, so the two can take different branches for one
 * transaction. Both split IBAN transfers into ACH and RTGS by the same amount rule.
 */
package com.lannedor.mbank.transaction;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.AuthenticationManager;
import com.lannedor.mbank.common.ImageClass;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.OnCallReady;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.service.TransferService;
import com.lannedor.mbank.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class TransferTransaction extends BaseTransaction {

    /**
     * Request codes passed to AuthenticationManager, one per route, so a response can be matched
     * to the kind of transfer that asked for it; the values must stay distinct.
     */
    private static final int AUTHENTICATION_CODE_ACH_TRANSFER_RESPONSE = 100;
    private static final int AUTHENTICATION_CODE_RTGS_TRANSFER_RESPONSE = 101;
    private static final int AUTHENTICATION_CODE_CARD_TRANSFER_RESPONSE = 102;
    private static final int AUTHENTICATION_CODE_DEPOSIT_TRANSFER_RESPONSE = 103;
    private static final int AUTHENTICATION_CODE_CARD_SHETAB_TRANSFER_RESPONSE = 104;
    private static final int AUTHENTICATION_CODE_INSTITUTE_TRANSFER_RESPONSE = 109;
    private TransferService transferService;
    private boolean found = false;
    private OnCallReady callReady;
    /**
     * Receiver display name written into the history row by savePending; the RTGS SMS reads
     * target_name from extraData instead.
     */
    String targetName;

    public TransferTransaction(AppPageFragment fragment, long amount, List<String> code, HashMap<String, String> extraData, ImageClass logoImage,String targetName) {
        super(fragment, amount, code, extraData, logoImage);
        this.targetName=targetName;
    }

    @Override
    public long savePending(long sentSms) {

        // extraData must hold people_id as a decimal long, target_type as an AccountType constant
        // name, plus target_num and ref_num. A missing or malformed people_id throws
        // NumberFormatException, and a bad target_type throws from valueOf. Only the presence of
        // the institute key, not its value, selects the builder variant.
        TransactionHistory transactionHistory = new TransactionHistory.TransferTransactionBuilder(extraData.containsKey("institute"))
                .peopleId(Long.parseLong(extraData.get("people_id")))
                .target(extraData.get("target_num"))
                .targetType(AccountType.valueOf(extraData.get("target_type")).getCode())
                .targetName(targetName)
                .referenceNumber("")
                .amount(getAmount() * -1)
                .date(TimeUtil.getCurrentDate())
                .trackId(extraData.get("ref_num"))
                .source(sourceType.getCode() == AccountType.DEPOSIT.getCode() ? source.getDepositNumber() : source.getPan())
                .sourceType(sourceType.getCode())
                .status(TransactionStatus.PENDING)
                .notificationId(sentSms)
                .build();
        // The row starts PENDING with an empty reference number. The amount is stored negated as
        // an outgoing sum, so 5000 becomes -5000. The source is the deposit number only when
        // sourceType is DEPOSIT, otherwise the PAN.
        return transactionHistory.save();

    }

    /**
     * Fills in the reference number after the bank replies. Unlike delete there is no null check,
     * so an id that matches no row throws NullPointerException.
     */
    public void saveReferenceId(long pendedTransactionId, String referenceNumber){

        TransactionHistory pendingTransaction = TransactionHistory.findById(TransactionHistory.class, pendedTransactionId);
        pendingTransaction.setReferenceNumber(referenceNumber);
        pendingTransaction.save();
    }
    /**
     * Marks the row DONE; like saveReferenceId, it throws NullPointerException when the id matches
     * no row.
     */
    @Override
    public void done(long pendedTransactionId) {
        TransactionHistory pendingTransaction = TransactionHistory.findById(TransactionHistory.class, pendedTransactionId);
        pendingTransaction.setStatus(TransactionStatus.DONE);
        pendingTransaction.save();
    }

    /**
     * An id that matches nothing is ignored.
     */
    @Override
    public void delete(long pendedTransactionId) {
        TransactionHistory pendingTransaction = TransactionHistory.findById(TransactionHistory.class, pendedTransactionId);
        if (pendingTransaction != null)
            pendingTransaction.delete();
    }

    /**
     * The outcome arrives later under the request code, not as a return value. Card-like routes
     * call cardAuthentication with the source card, and the others call paymentAuthentication. A
     * target type outside these cases starts nothing, and so does a DEPOSIT target whose source is
     * neither CARD nor DEPOSIT.
     */
    public void prepareCall(OnCallReady onCallReady, long transactionId) {
        callReady = onCallReady;

        AccountType targetType = AccountType.valueOf(extraData.get("target_type"));
        switch (targetType) {
            case CARD:
                AuthenticationManager.getInstance().cardAuthentication(getFragment(), source, AUTHENTICATION_CODE_CARD_TRANSFER_RESPONSE, "", getPassword(), transactionId, true);
                break;

            case IBAN:
                // 1001: ACH transfer, 1002: RTGS transfer
                int transferType = 1002;
                // Amounts strictly between 0 and 150000000 take ACH; 0, negatives and 150000000 or
                // more take RTGS. For example, 1000 gives 1001 and 200000000 gives 1002.
                // getSmsRequest repeats this rule, so the two must change together.
                if (getAmount() > 0 && getAmount() < 150000000)
                    transferType = 1001;
                else
                    transferType = 1002;

                if (transferType == 1001) {
                    AuthenticationManager.getInstance().paymentAuthentication(getFragment(), getPassword(), AUTHENTICATION_CODE_ACH_TRANSFER_RESPONSE, "warning message",
                    transactionId);
                } else {
                    AuthenticationManager.getInstance().paymentAuthentication(getFragment(), getPassword(), AUTHENTICATION_CODE_RTGS_TRANSFER_RESPONSE, "warning message",
                    transactionId);
                }
                break;

            case DEPOSIT:
                if (getSourceType() == AccountType.CARD) {
                    //card to deposit transfer
                    AuthenticationManager.getInstance().cardAuthentication(getFragment(), source, AUTHENTICATION_CODE_CARD_TRANSFER_RESPONSE, "", getPassword(), transactionId, true);
                } else if (getSourceType() == AccountType.DEPOSIT) {
                    //deposit to deposit transfer
                    AuthenticationManager.getInstance().paymentAuthentication(getFragment(), getPassword(), AUTHENTICATION_CODE_DEPOSIT_TRANSFER_RESPONSE, "warning message",
                            transactionId);
                }
                break;

            case CARD_SHETAB:
                AuthenticationManager.getInstance().cardAuthentication(getFragment(), source, AUTHENTICATION_CODE_CARD_SHETAB_TRANSFER_RESPONSE, "", getPassword(), transactionId, true);
                break;

            case INS_TRANSFER:
                AuthenticationManager.getInstance().paymentAuthentication(getFragment(), getPassword(), AUTHENTICATION_CODE_INSTITUTE_TRANSFER_RESPONSE, "warning message",
                    transactionId);
                break;
        }
    }

    /**
     * The operation code is the SmsOperation ordinal, so reordering that enum changes every code
     * sent. Fields are joined by BaseRequest.smsSeparator, and the card or deposit auth suffix
     * follows the amount or target with no separator. A target type with no case returns the empty
     * string.
     */
    @Override
    public String getSmsRequest() {
        StringBuilder sb;
        String smsRequest = "";
        AccountType targetType = AccountType.getAccountType(extraData.get("target_num"));
        switch (targetType) {
            case CARD:
                sb = new StringBuilder();
                sb.append(SmsOperation.CARD_TO_PAN_TRANSFER.ordinal())
                        .append(BaseRequest.smsSeparator)
                        .append(getExtraData().get("target_num"))
                        .append(BaseRequest.smsSeparator)
                        .append(amount)
                        .append(getCardSmsAuth());
                smsRequest = sb.toString();
                break;

            case IBAN:
                // 1001: ACH transfer, 1002: RTGS transfer
                int transferType = 0;
                // Same ACH/RTGS split as prepareCall; the initial 0 is always replaced.
                if (getAmount() > 0 && getAmount() < 150000000)
                    transferType = 1001;
                else
                    transferType = 1002;

                if (transferType == 1001) {
                    sb = new StringBuilder();
                    sb.append(SmsOperation.ACH_NORMAL_TRANSFER.ordinal())
                            .append(BaseRequest.smsSeparator)
                            .append(source.getDepositNumber())
                            .append(BaseRequest.smsSeparator)
                            .append(amount)
                            .append(BaseRequest.smsSeparator)
                            .append(getExtraData().get("target_num"))
                            .append(getDepositSmsAuth());

                    smsRequest = sb.toString();
                } else if (transferType == 1002) {
                    sb = new StringBuilder();
                    // RTGS also puts target_name from extraData into two consecutive fields after
                    // the target number.
                    sb.append(SmsOperation.RTGS_NORMAL_TRANSFER.ordinal())
                            .append(BaseRequest.smsSeparator)
                            .append(source.getDepositNumber())
                            .append(BaseRequest.smsSeparator)
                            .append(amount)
                            .append(BaseRequest.smsSeparator)
                            .append(getExtraData().get("target_num"))
                            .append(BaseRequest.smsSeparator)
                            .append(getExtraData().get("target_name"))
                            .append(BaseRequest.smsSeparator)
                            .append(getExtraData().get("target_name"))
                            .append(getDepositSmsAuth());

                    smsRequest = sb.toString();
                }
                break;

            case DEPOSIT:
                // Only CARD and DEPOSIT sources build a message; any other source type leaves the
                // result empty.
                if (getSourceType() == AccountType.CARD) {
                    //card to deposit
                    sb = new StringBuilder();
                    sb.append(SmsOperation.CARD_TO_DEPOSIT_TRANSFER.ordinal())
                            .append(BaseRequest.smsSeparator)
                            .append(getExtraData().get("target_num"))
                            .append(BaseRequest.smsSeparator)
                            .append(amount)
                            .append(getCardSmsAuth());

                    smsRequest = sb.toString();
                } else if (getSourceType() == AccountType.DEPOSIT) {
                    //deposit to deposit
                    sb = new StringBuilder();
                    sb.append(SmsOperation.DEPOSIT_TRANSFER.ordinal())
                            .append(BaseRequest.smsSeparator)
                            .append(getSource().getDepositNumber())
                            .append(BaseRequest.smsSeparator)
                            .append(amount)
                            .append(BaseRequest.smsSeparator)
                            .append(getExtraData().get("target_num"))
                            .append(getDepositSmsAuth());
                    smsRequest = sb.toString();
                }
                break;

            case CARD_SHETAB:
                sb = new StringBuilder();
                // This target has no SMS route, so the result starts with the literal NotSupported
                // and then a localized message, not with an operation code.
                sb.append("NotSupported")
                        .append(getFragment().getResources().getString(R.string.sms_operation_card_shetab_not_supported));
                smsRequest = sb.toString();
                break;
        }
        return smsRequest;
    }

    /**
     * transactionId is not read. The record id goes to savePending as its sentSms argument, where
     * it becomes the row's notification id, and the id of the new row is discarded.
     */
    @Override
    public void savePendingTransactionIntoDatabase(String transactionId, long pendedTransactionRecordId) {
        savePending(pendedTransactionRecordId);
    }

    public TransferTransaction getTransaction(){return this;}
}
