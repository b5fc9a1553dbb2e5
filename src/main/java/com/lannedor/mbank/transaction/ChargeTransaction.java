/*
 * Tops up a phone number's charge from a deposit or a card. savePending records a PENDING history
 * row from extraData and two header lines, and prepareCall starts authentication with the constant
 * 106. done, saveReferenceId and delete later act on that same row through the id savePending
 * returned. getSmsRequest encodes the same top-up as an SMS request, including the amount and the
 * destination number.
 */
package com.lannedor.mbank.transaction;

import com.lannedor.mbank.common.AuthenticationManager;
import com.lannedor.mbank.common.ImageClass;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.OnCallReady;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.service.PaymentService;

import java.util.HashMap;
import java.util.List;

public class ChargeTransaction extends BaseTransaction {
    private PaymentService paymentService;
    private static final int CHARGE_TRANSACTION_AUTHENTICATION_MANAGER = 106;
    private OnCallReady callReady;

    public ChargeTransaction(AppPageFragment fragment, long amount, List<String> headerData,
                             HashMap<String, String> extraData, ImageClass image) {
        super(fragment, amount, headerData, extraData, image);
    }

    @Override
    public long savePending(long notificationId) {
        // Requires the extraData keys type_id (an integer), service_type, product_id, operator,
        // dest_phone_number, ref_num and date (a long). headerData needs at least two entries:
        // index 0 is the title and index 1 the subtitle. is_amazing is true only when its text
        // equals true in any case, and a missing key gives false. The amount is stored negated, so
        // 10000 becomes -10000.
        TransactionHistory chargeTransaction = new TransactionHistory.ChargeTransactionBuilder()
                .typeId(Integer.valueOf(extraData.get("type_id")))
                .vendorId(extraData.get("service_type"))
                .productId(extraData.get("product_id"))
                .isAmazing(Boolean.valueOf(extraData.get("is_amazing")))
                .operator(extraData.get("operator"))
                .subTitle(headerData.get(1))
                .target(extraData.get("dest_phone_number"))
                .trackId(extraData.get("ref_num"))
                .status(TransactionStatus.PENDING)
                .title(headerData.get(0))
                .amount(getAmount() * -1L)
                .date(Long.parseLong(extraData.get("date")))
                .note("")
                .source((getSourceType() == AccountType.DEPOSIT) ? source.getDepositNumber() : source.getPan())
                .notificationId(notificationId)
                .build();
        return chargeTransaction.save();
    }

    @Override
    public void done(long transactionId) {
        TransactionHistory billTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        billTransaction.setStatus(TransactionStatus.DONE);
        billTransaction.save();
    }

    /**
     * Loads the row by id and stores the reference number on it without changing its status.
     */
    public void saveReferenceId(long transactionId, String referenceId) {
        TransactionHistory billTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        billTransaction.setReferenceNumber(referenceId);
        billTransaction.save();
    }

    @Override
    public void delete(long transactionId) {
        TransactionHistory chargeTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        chargeTransaction.delete();
    }

    /**
     * DEPOSIT authenticates with the password alone, and CARD with the source card and the
     * password. Any other type, null included, does nothing.
     */
    public void prepareCall(OnCallReady onCallReady, long notificationId) {
        callReady = onCallReady;

        if (getSourceType() == AccountType.DEPOSIT) {
            AuthenticationManager.getInstance().paymentAuthentication(getFragment(), getPassword(), CHARGE_TRANSACTION_AUTHENTICATION_MANAGER, "", notificationId);
        }
        else if (getSourceType() == AccountType.CARD) {
            AuthenticationManager.getInstance().cardAuthentication(getFragment(), source, CHARGE_TRANSACTION_AUTHENTICATION_MANAGER, "", getPassword(), notificationId, true);
        }
    }

    @Override
    public String getSmsRequest() {
        String smsRequest;

        if (getSourceType() == AccountType.DEPOSIT) {
            StringBuilder result = new StringBuilder("");
            // Deposit layout: the DEPOSIT_TOPUP ordinal, amount, service type, product id,
            // destination number and deposit number, then the separator-led username and password.
            // Because the code is an ordinal, reordering SmsOperation changes the message.
            result.append(SmsOperation.DEPOSIT_TOPUP.ordinal()).append(BaseRequest.smsSeparator)
                    .append(getAmount()).append(BaseRequest.smsSeparator)
                    .append(extraData.get("service_type")).append(BaseRequest.smsSeparator)
                    .append(extraData.get("product_id")).append(BaseRequest.smsSeparator)
                    .append(extraData.get("dest_phone_number")).append(BaseRequest.smsSeparator)
                    .append(source.getDepositNumber())
                    .append(getDepositSmsAuth());
            smsRequest = result.toString();
        }
        else {
            StringBuilder result = new StringBuilder("");
            // The card layout drops the deposit number, and its auth tail carries the PAN, expiry,
            // CVV2 and password instead. Every non-DEPOSIT type, null included, takes this branch.
            result.append(SmsOperation.CARD_TOPUP.ordinal()).append(BaseRequest.smsSeparator)
                    .append(getAmount()).append(BaseRequest.smsSeparator)
                    .append(extraData.get("service_type")).append(BaseRequest.smsSeparator)
                    .append(extraData.get("product_id")).append(BaseRequest.smsSeparator)
                    .append(extraData.get("dest_phone_number"))
                    .append(getCardSmsAuth());
            smsRequest = result.toString();
        }

        return smsRequest;
    }

    @Override
    public void savePendingTransactionIntoDatabase(String message, long notificationId) {
        // The message argument is unused and the row id is dropped.
        savePending(notificationId);
    }
}
