/*
 * Links an internet-package TopupTransaction to its network reply: once the transaction supplies a
 * ready call, this listener enqueues it with a TopUpResponseCallback, which reads the fragment,
 * transaction and price back from these fields. The base activity must be a MainActivity, or the
 * cast throws.
 */
package com.lannedor.mbank.fragment;

import com.lannedor.mbank.component.MainActivity;

import retrofit2.Call;

import unnamed.TransferSubscriberCallback;
import unnamed.TopupTransaction;

public class TopUpListener implements TransferSubscriberCallback {

    public final ChargeInternetListFragment fragment;
    public final TopupTransaction transaction;
    public final Double amount;

    public TopUpListener(ChargeInternetListFragment fragment, TopupTransaction transaction, Double amount) {
        this.fragment = fragment;
        this.transaction = transaction;
        this.amount = amount;
    }

    @Override
    public <T> void onCallReady(Call<T> call, long transactionId) {
        // The receipt screen is opened with transactionId.
        call.enqueue(new TopUpResponseCallback(this, ((MainActivity) fragment.getBaseActivity()), transaction, transactionId));
    }
}
