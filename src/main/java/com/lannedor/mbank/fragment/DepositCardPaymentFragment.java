/*
 * Same flip-between-faces card as DepositCardFragment, but with a payment card face, no long-press
 * actions, and always reading the filtered account list at the "position" argument. refreshState
 * picks the visible face and calls stateListener without a null check, as do onResume and each
 * flip. setCardStateListener must therefore be called before the view is created.
 * setFragmentCommandListener supplies the callback for the snackbar shown when a connected card
 * cannot flip. refreshCards lets the host rebind the views after account data changes.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.view.DepositView;
import com.lannedor.mbank.view.PaymentCardView;

import unnamed.AccountManager;
import com.lannedor.mbank.interfaces.ConnectedDepositCardListener;
import unnamed.ListFragmentListener;
import unnamed.ParentCallback;
import unnamed.SnackUtil;
import unnamed.ViewSwapAnimation;

public class DepositCardPaymentFragment extends BaseFragment {
    private AccountCard accountCard;
    private PaymentCardView paymentCardView;
    private DepositView depositView;
    private ListFragmentListener stateListener;
    /**
     * Passed only to SnackUtil.showAccountSnack; stays null if never set.
     */
    private ParentCallback commandListener;

    private boolean dualMode = false;
    private boolean animating = false;
    private boolean depositShown = false;

    private int position;

    private Handler handler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.deposit_card_payment_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here rather than in readArguments, just before the card lookup that needs it.
        position = getArguments().getInt("position", 0);
        accountCard = AccountManager.getInstance().getFilteredAccountCard(position);

        refreshState();

        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // stateListener is called without a check, so it must be set by the time the fragment
        // resumes.
        if (contentView != null)
            stateListener.onCardStateChanged(position, depositShown);
    }

    @Override
    protected void bindViews() {
        paymentCardView = (PaymentCardView) findViewById(R.id.payment_card_view);
        depositView = (DepositView) findViewById(R.id.payment_deposit_view);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        paymentCardView.setConnectedDepositCardListener(new ConnectedDepositCardListener() {
            @Override
            public void onClick() {
                // Taps on either face are routed to contentView so one handler decides whether to
                // flip.
                contentView.performClick();
            }
        });
        depositView.setConnectedDepositCardListener(new ConnectedDepositCardListener() {
            @Override
            public void onClick() {
                contentView.performClick();
            }
        });
        contentView.setOnClickListener((View view) -> onToggleClicked(view));
    }

    private void onToggleClicked(View view) {
        if (!dualMode) {
            // A connected card that cannot flip and is showing its payment face shows an account
            // snackbar; other single-face cards ignore the tap.
            if (accountCard.isAccountCardConnected() && !depositShown) {
                SnackUtil.showAccountSnack(getContext(), contentView, commandListener);
            }
            return;
        }
        if (animating)
            return;
        // Ignore further clicks until the flip animation has had time to finish
        handler.postDelayed(() -> clearAnimating(), 500);
        animating = true;
        ViewSwapAnimation animation = null;
        // The face brought in is chosen from which of the two views is currently GONE.
        if (depositView.getVisibility() == View.GONE)
            animation = new ViewSwapAnimation(depositView, paymentCardView);
        else if (paymentCardView.getVisibility() == View.GONE)
            animation = new ViewSwapAnimation(paymentCardView, depositView);
        animation.reverse();
        contentView.startAnimation(animation);
        // The flag is updated after the animation starts but before the listener call, so the
        // listener gets the new face.
        depositShown = !depositShown;
        stateListener.onCardStateChanged(position, depositShown);
    }

    private void clearAnimating() {
        animating = false;
    }


    private void refreshState() {
        if (accountCard.isAccountCardConnected()) {
            dualMode = AccountManager.getInstance().isDepositEnabled() && AccountManager.getInstance().isCardEnabled();
            if (dualMode) {
                paymentCardView.setData(accountCard);
                depositView.setData(accountCard);
                paymentCardView.setVisibility(View.VISIBLE);
                depositShown = false;
            } else if (AccountManager.getInstance().isDepositEnabled())
                showDeposit();
            else if (AccountManager.getInstance().isCardEnabled() || AccountManager.getInstance().isPaymentCardEnabled())
                showPaymentCard();
        } else {
            dualMode = false;
            // This path also hides the other view, so an unconnected card shows exactly one face.
            if (accountCard.isOnlyDepositAvailable()) {
                showDeposit();
                paymentCardView.setVisibility(View.GONE);
            } else {
                showPaymentCard();
                depositView.setVisibility(View.GONE);
            }
        }
        stateListener.onCardStateChanged(position, depositShown);
    }

    private void showPaymentCard() {
        paymentCardView.setData(accountCard);
        paymentCardView.setVisibility(View.VISIBLE);
        depositShown = false;
    }

    private void showDeposit() {
        depositView.setData(accountCard);
        depositView.setVisibility(View.VISIBLE);
        depositShown = true;
    }

    public void refreshCards() {
        // Does nothing if the views are not bound yet.
        if (paymentCardView == null || depositView == null)
            return;
        // Reloads by position, so if the filtered list has changed this fragment may now hold a
        // different card.
        accountCard = AccountManager.getInstance().getFilteredAccountCard(position);
        if (accountCard.isAccountCardConnected()) {
            paymentCardView.setData(accountCard);
            depositView.setData(accountCard);
        } else if (paymentCardView.getVisibility() == View.VISIBLE) {
            paymentCardView.setData(accountCard);
        } else if (depositView.getVisibility() == View.VISIBLE) {
            depositView.setData(accountCard);
        }
    }

    public AccountCard getAccountCard() {
        // The current card, replaced on each refreshCards call.
        return accountCard;
    }

    public void setCardStateListener(ListFragmentListener listener) {
        stateListener = listener;
    }

    public void setFragmentCommandListener(ParentCallback commandListener) {
        this.commandListener = commandListener;
    }
}
