/*
 * Shows one account card at a list position as a debit card face, a deposit face, or both with a
 * tap to flip between them. onViewCreated takes the AccountCard from AccountManager using the
 * "position" and "use_filter_account" arguments. refreshState then picks the visible face and
 * whether flipping is allowed. Each change is reported to the ListFragmentListener as the position
 * plus whether the deposit face shows. A long press copies the card number on the card face, or
 * opens the deposit info dialog on the deposit face, whose callbacks copy the deposit number or
 * IBAN.
 */
package com.lannedor.mbank.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.view.DepositView;
import com.lannedor.mbank.view.debitCard.DebitCardView;

import unnamed.AccountManager;
import com.lannedor.mbank.view.dialogs.DepositShareDialog;
import com.lannedor.mbank.interfaces.DepositShareListener;
import unnamed.ListFragmentListener;
import unnamed.SnackUtil;
import unnamed.ViewSwapAnimation;

public class DepositCardFragment extends BaseFragment {

    private AccountCard accountCard;
    private DebitCardView debitCardView;
    private DepositView depositView;
    private ListFragmentListener stateListener;

    /**
     * True only when the card is connected and both deposit and card features are enabled; taps
     * flip faces only in this mode.
     */
    private boolean dualMode = false;
    /**
     * Set for 500 ms after each flip so taps during the animation are dropped.
     */
    private boolean animating = false;
    /**
     * Which face is showing; sent to stateListener and read by the long-press handler.
     */
    private boolean depositShown = false;

    private boolean useFilterAccount = true;
    private boolean accountManagementMode = false;
    private int position;

    private Handler handler;

    private DepositShareListener copyListener;
    private DepositShareDialog cardInfoDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.deposit_card_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (useFilterAccount) {
            // The use_filter_account argument, true by default, decides whether position indexes
            // the filtered card list or the full one.
            accountCard = AccountManager.getInstance().getFilteredAccountCard(position);
        } else {
            accountCard = AccountManager.getInstance().getAccountCard(position);
        }
        refreshState();

        // Takes copyListener as built in setupListeners, so that field must already be set when
        // this line runs.
        cardInfoDialog = new DepositShareDialog(getContext(), R.layout.dialog_deposit_info, true, copyListener);
        handler = new Handler();
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        position = getArguments().getInt("position", 0);
        useFilterAccount = getArguments().getBoolean("use_filter_account", true);
        accountManagementMode = getArguments().getBoolean("account_management_mode", false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sends the current face on return to the screen, but only once the view exists and a
        // listener has been set.
        if (contentView != null && stateListener != null)
            stateListener.onCardStateChanged(position, depositShown);
    }

    @Override
    protected void bindViews() {
        debitCardView = (DebitCardView) findViewById(R.id.debit_card_view);
        depositView = (DepositView) findViewById(R.id.deposit_view);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Taps on either face view are forwarded to contentView.performClick so they reach
        // onToggleClicked.
        debitCardView.setConnectedDepositCardListener(this::onDepositConnected);
        depositView.setConnectedDepositCardListener(this::onDebitConnected);
        contentView.setOnClickListener((View view) -> onToggleClicked(view));
        copyListener = new DepositShareListener() {
            @Override
            public void onDepositNumberCopied(String depositNumber) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("deposit info", depositNumber);
                clipboard.setPrimaryClip(clip);
                SnackUtil.showSnack(getContext(), contentView,
                        Snackbar.LENGTH_SHORT, SnackType.INFO, getString(R.string.deposit_number_copied));
            }

            @Override
            public void onIbanCopied(String iban) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is "IR" followed by iban, so 123 is copied as IR123.
                ClipData clip = ClipData.newPlainText("iban info", "IR" + iban);
                clipboard.setPrimaryClip(clip);
                SnackUtil.showSnack(getContext(), contentView,
                        Snackbar.LENGTH_SHORT, SnackType.INFO, getString(R.string.information_iban_copied));
            }
        };
        // In account management mode no long-press copy is offered.
        if (!accountManagementMode)
            contentView.setOnLongClickListener(this::onCardLongClick);
    }

    private void onDebitConnected() {
        contentView.performClick();
    }

    private void onDepositConnected() {
        contentView.performClick();
    }

    private void onToggleClicked(View view) {
        // Single-face cards ignore taps.
        if (!dualMode)
            return;
        if (animating)
            return;
        // Ignore further clicks until the flip animation has had time to finish
        handler.postDelayed(() -> clearAnimating(), 500);
        animating = true;
        ViewSwapAnimation animation = null;
        // The face brought in is chosen from which of the two views is currently GONE.
        if (depositView.getVisibility() == View.GONE)
            animation = new ViewSwapAnimation(depositView, debitCardView);
        else if (debitCardView.getVisibility() == View.GONE)
            animation = new ViewSwapAnimation(debitCardView, depositView);
        animation.reverse();
        // The flag flips before the listener call, so the listener receives the face shown after
        // the flip.
        depositShown = !depositShown;
        contentView.startAnimation(animation);
        if (stateListener == null)
            return;
        stateListener.onCardStateChanged(position, depositShown);
    }

    private void clearAnimating() {
        animating = false;
    }

    private boolean onCardLongClick(View view) {
        // On the card face the PAN is copied at once; on the deposit face the dialog offers the
        // deposit number and IBAN.
        if (!depositShown) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("card info", accountCard.getPan());
            clipboard.setPrimaryClip(clip);
            SnackUtil.showSnack(getContext(), contentView,
                    Snackbar.LENGTH_SHORT, SnackType.INFO, getString(R.string.account_card_copied));
        } else {
            cardInfoDialog.setAccountCard(accountCard);
            cardInfoDialog.show();
        }
        // Returning true consumes the long press.
        return true;
    }

    private void refreshState() {
        if (accountCard.isAccountCardConnected()) {
            // Example: a connected card with deposits on and cards off gives dualMode false and
            // the deposit face; with both on, both views get the data and the card face shows
            // first. If deposit, card and payment card are all off, no face is made visible and
            // depositShown keeps its previous value.
            dualMode = AccountManager.getInstance().isDepositEnabled() && AccountManager.getInstance().isCardEnabled();
            if (dualMode) {
                debitCardView.getAccountCardRelay().onNext(accountCard);
                depositView.setData(accountCard);
                debitCardView.setVisibility(View.VISIBLE);
                depositShown = false;
            } else if (AccountManager.getInstance().isDepositEnabled())
                showDeposit();
            else if (AccountManager.getInstance().isCardEnabled() || AccountManager.getInstance().isPaymentCardEnabled())
                showDebitCard();
        } else {
            dualMode = false;
            // An unconnected card shows a single face: the deposit when only the deposit is
            // available, otherwise the card.
            if (accountCard.isOnlyDepositAvailable())
                showDeposit();
            else
                showDebitCard();
        }
        // Without a listener the state is still recorded; onResume sends it later once a listener
        // is set.
        if (stateListener == null)
            return;
        stateListener.onCardStateChanged(position, depositShown);
    }

    private void showDebitCard() {
        debitCardView.getAccountCardRelay().onNext(accountCard);
        debitCardView.setVisibility(View.VISIBLE);
        depositShown = false;
    }

    private void showDeposit() {
        depositView.setData(accountCard);
        depositView.setVisibility(View.VISIBLE);
        depositShown = true;
    }

    public long getAccountId() {
        // Valid only after onViewCreated has loaded accountCard.
        return accountCard.getId();
    }

    public void setCardStateListener(ListFragmentListener listener) {
        stateListener = listener;
    }
}
