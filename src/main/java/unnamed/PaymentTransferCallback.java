/*
 * Handles the response of a bill payment transfer queued by PaymentCallback. A failure only hides
 * the keyboard and logs. A success with a BillPaymentResponse body logs a purchase, records the
 * referral number, updates the stored card balance when one is returned, and marks the bill paid.
 * Then, for any successful call, the payment is finished and a receipt for transactionId is
 * opened.
 */
package unnamed;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.network.response.BillPaymentResponse;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentTransferCallback extends BambooTransferCallback {

    public final long transactionId;
    public final PaymentCallback parent;

    /**
     * transactionId is the id of the pending record, used to open the receipt.
     */
    public PaymentTransferCallback(PaymentCallback parent, BaseActivity activity, BaseTransaction transaction, long transactionId) {
        super(activity, transaction);
        this.parent = parent;
        this.transactionId = transactionId;
    }

    @Override
    public void onCallFailure(Call call, Throwable t) {
        // The keyboard is hidden on both failure and success.
        AppUtils.hideKeyboard(parent.fragment.getHostActivity());
        Logger.log("failed", "on failure");
    }

    @Override
    public void onCallSuccess(Call call, Response response) {
        // Other body types skip this bookkeeping but still finish the payment and open the
        // receipt.
        if (response.body() instanceof BillPaymentResponse) {
            BillPaymentResponse body = (BillPaymentResponse) response.body();

            try {
                parent.fragment.logEcommerceEvent(new EcommercePurchaseEvent("USD", Double.valueOf(parent.amount), body.getReferralNumber(), null, null, null, null, 3));
            } catch (Exception e) {
            }

            parent.payment.setReferralNumber(body.getReferralNumber());
            Long remAmount = body.getBalance();
            // A null or zero balance leaves the card untouched. Otherwise the card's blocked
            // amount stays 0 if it was 0 and becomes -1 if not, and then the card is saved.
            if (remAmount != null && remAmount != 0L) {
                // store current balance in payment object
                parent.payment.setBalance(remAmount);
                AccountCard card = parent.payment.getAccountCard();
                card.setLastBalance(remAmount);
                card.setLastBlockedAmount(card.getLastBlockedAmount() == 0L ? 0L : -1L);
                card.save();
            }
            parent.fragment.updateBillStatus(Long.parseLong(parent.payId));

        }
        parent.payment.finish();
        ReceiptFragment r = ReceiptFragment.newInstance(transactionId);

        AppUtils.hideKeyboard(parent.fragment.getHostActivity());

        parent.fragment.openFragment(r);

    }
}
