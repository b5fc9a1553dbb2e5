/*
 * Carries the loan number, payment, activity and optional listener of one loan payment, so that
 * when the transaction call is ready it shows a progress dialog and enqueues the call with a
 * PayLoanResponseCallback, which reads these fields back.
 */
package unnamed;

import com.lannedor.mbank.component.MainActivity;

import retrofit2.Call;

public final class PayLoanCallback implements TransferSubscriberCallback {

    final String loanNumber;
    final LoanPayment loanPayment;
    final MainActivity activity;
    final LoanPaymentFragment.PayLoanListener listener;

    PayLoanCallback(MainActivity activity, LoanPayment loanPayment, LoanPaymentFragment.PayLoanListener listener, String loanNumber) {
        this.activity = activity;
        this.loanPayment = loanPayment;
        this.listener = listener;
        this.loanNumber = loanNumber;
    }

    @Override
    public <T> void onCallReady(Call<T> call, long docNumber) {
        activity.showProgressDialog();
        call.enqueue(new PayLoanResponseCallback(this, activity, loanPayment, docNumber));
    }
}
