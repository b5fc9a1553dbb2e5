/*
 * Buys a prepaid charge PIN from a deposit or a card. savePending stores a PENDING history row
 * built from extraData and the first header entry, prepareCall starts authentication with the
 * constant 108, and done or delete update that row by id. Unlike the other transactions it has no
 * SMS format; getSmsRequest returns a notice string instead.
 */
package com.lannedor.mbank.transaction;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.AuthenticationManager;
import com.lannedor.mbank.common.ImageClass;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.OnCallReady;
import com.lannedor.mbank.network.service.PaymentService;

import java.util.HashMap;
import java.util.List;

public class ChargePinTransaction extends BaseTransaction {
    private PaymentService paymentService;
    private static final int CHARGE_PIN_TRANSACTION_AUTHENTICATION_MANAGER = 108;
    private OnCallReady callReady;

    public ChargePinTransaction(AppPageFragment fragment, long amount, List<String> headerData,
                                HashMap<String, String> extraData, ImageClass image) {
        super(fragment, amount, headerData, extraData, image);
    }

    @Override
    public long savePending(long notificationId) {
        // Needs the extraData keys type_id (an integer), service_type, product_id, operator,
        // ref_num and date (a long), and at least one headerData entry for the title. A missing
        // numeric key throws during parsing. The amount is negated as a long, so 20000 becomes
        // -20000.
        TransactionHistory chargePinTransaction = new TransactionHistory.ChargePinTransactionBuilder()
                .typeId(Integer.valueOf(extraData.get("type_id")))
                .vendorId(extraData.get("service_type"))
                .productId(extraData.get("product_id"))
                .operator(extraData.get("operator"))
                .trackId(extraData.get("ref_num"))
                .status(TransactionStatus.PENDING)
                .title(headerData.get(0))
                .amount(getAmount() * -1L)
                .date(Long.parseLong(extraData.get("date")))
                .note("")
                .source((getSourceType() == AccountType.DEPOSIT) ? source.getDepositNumber() : source.getPan())
                .notificationId(notificationId)
                .build();
        return chargePinTransaction.save();
    }

    @Override
    public void done(long transactionId) {
        TransactionHistory billTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        billTransaction.setStatus(TransactionStatus.DONE);
        billTransaction.save();
    }

    @Override
    public void delete(long transactionId) {
        TransactionHistory chargeTransaction = TransactionHistory.findById(TransactionHistory.class, transactionId);
        chargeTransaction.delete();
    }

    /**
     * The id is passed to AuthenticationManager as-is. Source types other than DEPOSIT and CARD
     * start nothing.
     */
    public void prepareCall(OnCallReady onCallReady, long transactionId) {
        callReady = onCallReady;

        if (getSourceType() == AccountType.DEPOSIT) {
            AuthenticationManager.getInstance().paymentAuthentication(getFragment(), getPassword(), CHARGE_PIN_TRANSACTION_AUTHENTICATION_MANAGER, "", transactionId);
        }
        else if (getSourceType() == AccountType.CARD) {
            AuthenticationManager.getInstance().cardAuthentication(getFragment(), source, CHARGE_PIN_TRANSACTION_AUTHENTICATION_MANAGER, "", getPassword(), transactionId, true);
        }
    }

    @Override
    public String getSmsRequest() {
        StringBuilder result = new StringBuilder();
        // Prefixes the fixed text NotSupported to a localized string resource read through the
        // fragment, so the fragment must be able to supply resources when this runs.
        result.append("NotSupported").append(getFragment().getResources().getString(R.string.sms_operation_buy_pin_charge_not_supported));
        return result.toString();
    }

    @Override
    public void savePendingTransactionIntoDatabase(String message, long notificationId) {
        // Ignores the message and discards the returned row id.
        savePending(notificationId);
    }
}
