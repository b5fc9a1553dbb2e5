/*
 * Connects a payment's request hook to the charge screen. When a purchase call is ready, it shows
 * progress on the listener's fragment and enqueues the call with a PinChargeResponseCallback that
 * carries this object, the payment and the history row id.
 */
package unnamed;

import com.lannedor.mbank.component.MainActivity;

import retrofit2.Call;

public class PaymentCallbackFactory implements TransferSubscriberCallback {
    public final ProductSelectionListener listener;
    public final PinChargePayment payment;
    public final Double amount;

    public PaymentCallbackFactory(ProductSelectionListener listener, PinChargePayment payment, Double amount) {
        super();
        this.listener = listener;
        this.payment = payment;
        this.amount = amount;
    }

    @Override
    public <T> void onRequestReady(Call<T> interceptCall, long id) {
        listener.chargeFragment.startProgress();
        interceptCall.enqueue(new PinChargeResponseCallback(this, (MainActivity) listener.chargeFragment.getHostActivity(), payment, id));
    }
}
