/*
 * Created by TopUpStartListener.onCallReady for charge purchases, after that listener has started
 * the fragment's progress. Apart from what the base class keeps, it holds only the listener and
 * the transaction id, and it reaches the fragment, transaction and price through the listener's
 * public fields.
 */
package com.lannedor.mbank.fragment;

import androidx.fragment.app.FragmentManager;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.network.response.TopUpResponse;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiCallback4;
import unnamed.BaseTransaction;
import unnamed.AppUtils;
import unnamed.EcommercePurchaseEvent;
import unnamed.Logger;
import unnamed.ReceiptFragment;

/**
 * Finishes a charge purchase. A TopUpResponse body logs the purchase, saves the tracker id, and
 * updates the card balance when one is given. Every reply then marks the transaction done, hides
 * the keyboard, pops the top back-stack entry and shows the receipt. A failure only hides the
 * keyboard.
 */
public class TopUpStartResponseCallback extends ApiCallback4 {

    /**
     * Source of the fragment, transaction and charge price used when the reply arrives.
     */
    public final TopUpStartListener listener;
    /**
     * Id passed to onCallReady; the receipt is opened with it.
     */
    public final long transactionId;

    public TopUpStartResponseCallback(TopUpStartListener listener, BaseActivity activity, BaseTransaction transaction, long id) {
        super(activity, transaction);
        this.listener = listener;
        this.transactionId = id;
    }

    @Override
    public void onTransactionResponse(Call call, Response response) {
        if (response.body() instanceof TopUpResponse) {
            TopUpResponse topUpResponse = (TopUpResponse) response.body();
            listener.fragment.trackEcommerceEvent(new EcommercePurchaseEvent(
                            "USD",
                            listener.amount,
                            topUpResponse.getTrackerId(),
                            null,
                            null,
                            null,
                            null,
                            2
                    )
            );
            listener.transaction.updateReferenceNumber(topUpResponse.getTrackerId());

            Long newBalance = topUpResponse.getBalance();
            // A balance of zero is treated like no balance, so neither the transaction nor the
            // stored card is changed.
            if (newBalance != null && newBalance != 0) {
                listener.transaction.updateBalance(newBalance);
                AccountCard card = listener.transaction.getAccountCard();
                card.setLastBalance(newBalance);
                card.save();
            }
        }
        listener.transaction.markTransactionDone();
        // The receipt is looked up by the id given to onCallReady, not by the tracker id from the
        // reply.
        ReceiptFragment f = ReceiptFragment.newInstance(transactionId);
        AppUtils.hideKeyboard(listener.fragment.getBaseActivity());
        FragmentManager manager = listener.fragment.getFragmentManager();
        // When the fragment has no manager, nothing is popped, but the receipt is still opened.
        if (manager != null) {
            manager.popBackStack();
        }
        listener.fragment.openFragment(f);
    }

    @Override
    public void onTransactionFailure(Call call, Throwable t) {
        AppUtils.hideKeyboard(listener.fragment.getBaseActivity());
        Logger.error("failed", "on failure");
    }


}
