/*
 * Handles the result of the loan payment call started by PayLoanCallback, reading the payment,
 * activity, listener and loan number from that callback. On failure it notifies the listener and
 * hides the loading state; on success it copies the tracking number and balance from either
 * response type into the payment and card, records the target, saves and syncs, then opens the
 * receipt for docNumber.
 */
package unnamed;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.network.response.CardPayLoanResponse;
import com.lannedor.mbank.network.response.PayLoanResponse;

import retrofit2.Call;
import retrofit2.Response;

public class PayLoanResponseCallback extends ApiCallback4 {
    private final PayLoanCallback callback;
    private final long docNumber;

    public PayLoanResponseCallback(PayLoanCallback callback,
                            BaseActivity activity, BaseTransaction transaction, long docNumber) {
        super(activity, transaction);
        this.callback = callback;
        this.docNumber = docNumber;
    }

    @Override
    public void onRequestFailed(Call call, Throwable t) {
        // The listener is optional, since startPayLoan may pass null.
        if (callback.listener != null)
            callback.listener.onPayFailed();
        callback.activity.hideLoading();
    }

    @Override
    public void onRequestSucceeded(Call call, Response response) {
        // The listener is told of success before the tracking number and balance below are copied
        // into the payment, so at that moment it sees the payment without them.
        if (callback.listener != null)
            callback.listener.onPaySuccess(callback.loanPayment);
        if (response.body() instanceof PayLoanResponse) {
            PayLoanResponse payLoanResponse = (PayLoanResponse) response.body();
            callback.loanPayment.setTrackingNumber(payLoanResponse.getDocumentNumber());
            // A null or zero balance leaves the payment and the stored card untouched.
            if (payLoanResponse.getBalance() != null && payLoanResponse.getBalance() != 0) {
                callback.loanPayment.setBalance(payLoanResponse.getBalance());
                AccountCard accountCard = callback.loanPayment.getAccountCard();
                accountCard.setLastBalance(payLoanResponse.getBalance());
                // Any nonzero blocked amount becomes -1 and zero stays 0; for example 5000 becomes
                // -1.
                accountCard.setLastBlockedAmount((long) (accountCard.getLastBlockedAmount() != 0 ? -1 : 0));
                accountCard.save();
            }
        } else if (response.body() instanceof CardPayLoanResponse) {
            CardPayLoanResponse payLoanResponse = (CardPayLoanResponse) response.body();
            callback.loanPayment.setTrackingNumber(payLoanResponse.getTrackingNumber());
            if (payLoanResponse.getLedgerBalance() != null && payLoanResponse.getLedgerBalance() != 0) {
                callback.loanPayment.setBalance(payLoanResponse.getLedgerBalance());
                AccountCard accountCard = callback.loanPayment.getAccountCard();
                accountCard.setLastBalance(payLoanResponse.getLedgerBalance());
                accountCard.setLastBlockedAmount((long) (accountCard.getLastBlockedAmount() != 0 ? -1 : 0));
                accountCard.save();
            }
        }
        Loan loan = TransactionRepository.getInstance().findLoanByNumber(callback.loanNumber);
        if (loan != null && loan.getLoanNumber().matches(callback.loanNumber)) {
            callback.loanPayment.setTargetInfo(-2L, callback.loanNumber.replace(".", "-"));
        } else
            callback.loanPayment.setTargetInfo(-1L, callback.loanNumber.replace(".", "-"));
        callback.loanPayment.saveTransaction();
        DataSyncManager.getInstance().startSync();
        ReceiptFragment fragment = ReceiptFragment.newInstance(docNumber);
        AppUtils.hideKeyboard(callback.activity);
        callback.activity.showFragment(fragment);
    }
}
