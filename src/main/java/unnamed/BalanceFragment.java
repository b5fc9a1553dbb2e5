package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomTextView;

/**
 * One page of the balance preview, showing the account at the index given by setAccountIndex
 * (read once, when the view is made). A tap reports the index to the balance listener, if any.
 */
public class BalanceFragment extends BaseFragment {

    private AccountCard accountCard;

    private OnCardClickListener balanceListener;

    private View cardItem;

    private CustomTextView balanceText;
    private CustomTextView titleText;
    private CustomTextView numberText;
    private CustomTextView updatedText;

    private int accountIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.balance_preview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountCard = AccountManager.getInstance().getCardAt(accountIndex);
        bindAccount();
    }

    @Override
    public void bindViews() {
        cardItem = rootView.findViewById(R.id.rlCardItem);

        balanceText = rootView.findViewById(R.id.tCardBalance);
        titleText = rootView.findViewById(R.id.txt_card_title_prefix);
        numberText = rootView.findViewById(R.id.txt_card_number);
        updatedText = rootView.findViewById(R.id.lastUpdate);
    }

    private void bindAccount() {
        balanceText.setText(AmountFormatter.formatAmount(accountCard.getLastBalance(), true, accountCard.getCurrency()));
        titleText.setText(accountCard.getTitle());
        // The formatted PAN for bank cards, the deposit number otherwise.
        numberText.setText(accountCard.isBankCardAvailable() ? AmountFormatter.formatCardNumber(accountCard.getPan()) : accountCard.getDepositNumber());
        updatedText.setText(getContext().getString(R.string.last_update, DateUtil.formatDate(accountCard.getLastUpdated(), TimeShowType.SHORT_DATE_TIME, false)));
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        cardItem.setOnClickListener(v -> {
            if (balanceListener != null)
                balanceListener.onClick(accountIndex);
        });
    }

    public void setAccountIndex(int accountIndex) {
        this.accountIndex = accountIndex;
    }

    public void setBalanceListener(OnCardClickListener balanceListener) {
        this.balanceListener = balanceListener;
    }
}
