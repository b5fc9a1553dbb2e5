/*
 * Links a bill payment to its transfer request. When onRequest receives the built call and
 * transaction id, it shows progress on the owning PaymentBillFragment and enqueues the call with a
 * PaymentTransferCallback that reads this object's fields.
 */
package unnamed;

import com.lannedor.mbank.component.MainActivity;

import retrofit2.Call;

public class PaymentCallback implements TransferSubscriberCallback {
    public final PaymentBillFragment fragment;
    public final BillPayment payment;
    public final long amount;
    public final String payId;

    public PaymentCallback(PaymentBillFragment fragment, BillPayment billPayment, long pennyAmount, String payId) {
        this.fragment = fragment;
        this.payment = billPayment;
        this.amount = pennyAmount;
        this.payId = payId;
    }

    @Override
    public <T> void onRequest(Call<T> call, long transactionId) {
        // Progress is shown before the call is queued. transactionId is handed on to open the receipt.
        fragment.startProgress();
        // The host activity must be a MainActivity, or the cast throws.
        call.enqueue(new PaymentTransferCallback(
                this, (MainActivity) fragment.getHostActivity(), this.payment, transactionId));

    }
}
