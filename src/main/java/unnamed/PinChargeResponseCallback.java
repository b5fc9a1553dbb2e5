/*
 * Completes a pin purchase. The success path hands the reply to the charge fragment's
 * saveChargePin, logs a purchase event with the stored amount, then copies a nonzero balance onto
 * the payment's source card.
 */
package unnamed;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.network.response.ChargePinResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles the pin purchase reply for history row id. Success saves the pin and opens the receipt;
 * failure only hides the keyboard and logs.
 */
public class PinChargeResponseCallback extends ApiCallback4 {
    public final PaymentCallbackFactory factory;
    public final long id;


    public PinChargeResponseCallback(PaymentCallbackFactory factory, BaseActivity baseActivity, BaseTransaction paymentTransaction, long id) {
        super(baseActivity, paymentTransaction);
        this.factory = factory;
        this.id = id;
    }

    @Override
    public void onCallFailure(Call call, Throwable t) {
        AppUtils.hideKeyboard(factory.listener.chargeFragment.getHostActivity());
        Logger.error("failed", "on failure");
    }

    @Override
    public void onCallSuccess(Call call, Response response) {
        ChargePinResponse chargePinResponse = (ChargePinResponse) response.body();
        factory.listener.chargeFragment.saveChargePin(factory.payment, id, chargePinResponse);
        factory.listener.chargeFragment.logEcommerceEvent(new EcommercePurchaseEvent("USD", factory.amount, String.valueOf(id), null, null, null, null, 8));

        // instanceof is false for a null body, so a null reply skips the card update.
        if (response.body() instanceof ChargePinResponse) {
            ChargePinResponse result = (ChargePinResponse) response.body();
            Long balance = result.getBalance();
            // Null and zero balances leave the source card unchanged.
            if (balance != null && balance != 0) {
                final AccountCard sourceAccount = factory.payment.getSourceCard();
                sourceAccount.setLastBalance(balance);
                // A nonzero blocked amount becomes -1, and zero stays 0.
                sourceAccount.setLastBlockedAmount(sourceAccount.getLastBlockedAmount() != 0 ? -1L : 0L);
                sourceAccount.save();
            }
        }
    }
}
