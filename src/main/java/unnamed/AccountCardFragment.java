package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.interfaces.ConnectedDepositCardListener;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.DepositView;
import com.lannedor.mbank.view.PaymentCardView;

/**
 * A card page of the balance pager: the payment card and the deposit it is paired with, flipped
 * by a tap. position (from the arguments) indexes the filtered card list. The action listener is
 * told which side shows, so setActionListener must run before the view is created.
 */
public class AccountCardFragment extends BaseFragment {
    private AccountCard accountCard;
    private PaymentCardView paymentCardView;
    private DepositView depositView;
    private ListFragmentListener actionListener;
    private ParentCallback commandListener;

    private boolean dualMode = false;
    private boolean animating = false;
    private boolean depositShown = false;

    private int position;

    private Handler handler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deposit_card_payment_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        position = getArguments().getInt("position", 0);
        accountCard = AccountManager.getInstance().getFilteredAccountCard(position);

        refreshState();

        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootView != null)
            actionListener.onCardStateChanged(position, depositShown);
    }

    @Override
    public void bindViews() {
        paymentCardView = (PaymentCardView) findViewById(R.id.payment_card_view);
        depositView = (DepositView) findViewById(R.id.payment_deposit_view);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        ConnectedDepositCardListener flip = () -> rootView.performClick();
        paymentCardView.setConnectedDepositCardListener(flip);
        depositView.setConnectedDepositCardListener(flip);
        rootView.setOnClickListener(view -> onToggleClicked());
    }

    private void onToggleClicked() {
        // With one side only, a tap on a connected card's card side shows the account snack.
        if (!dualMode) {
            if (accountCard.isAccountCardConnected() && !depositShown) {
                SnackUtil.showAccountSnack(getContext(), rootView, commandListener);
            }
            return;
        }
        if (animating)
            return;
        // Further taps are ignored until the flip has had time to finish.
        handler.postDelayed(() -> animating = false, 500);
        animating = true;
        ViewSwapAnimation animation = null;
        if (depositView.getVisibility() == View.GONE)
            animation = new ViewSwapAnimation(depositView, paymentCardView);
        else if (paymentCardView.getVisibility() == View.GONE)
            animation = new ViewSwapAnimation(paymentCardView, depositView);
        animation.reverse();
        rootView.startAnimation(animation);
        depositShown = !depositShown;
        actionListener.onCardStateChanged(position, depositShown);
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
            if (accountCard.isOnlyDepositAvailable()) {
                showDeposit();
                paymentCardView.setVisibility(View.GONE);
            } else {
                showPaymentCard();
                depositView.setVisibility(View.GONE);
            }
        }
        actionListener.onCardStateChanged(position, depositShown);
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

    /**
     * Reloads the card at the same position and shows its new balance on both sides when
     * connected, otherwise on the visible one. Does nothing before the views are bound.
     */
    public void refreshBalance() {
        if (paymentCardView == null || depositView == null)
            return;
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
        return accountCard;
    }

    public void setActionListener(ListFragmentListener listener) {
        actionListener = listener;
    }

    public void setFragmentNavigator(ParentCallback commandListener) {
        this.commandListener = commandListener;
    }

    public void setResultBus(ActionListener resultBus) {
        this.resultBus = resultBus;
    }
}
