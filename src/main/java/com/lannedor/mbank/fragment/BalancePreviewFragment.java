/*
 * Shows one account card's balance, title, number and last update time, and reports taps with the
 * card's position. The host calls setPosition and setClickListener before the view exists.
 * onViewCreated restores the position from saved state when there is one, looks up the card at
 * that index in AccountManager and fills the texts. Only the position survives recreation; the
 * click listener does not.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.AccountManager;
import unnamed.AmountFormatter;
import unnamed.DateUtil;
import unnamed.OnCardClickListener;

public class BalancePreviewFragment extends BaseFragment {

    private AccountCard accountCard;

    private OnCardClickListener clickListener;

    private View rootView;

    private CustomTextView balanceText;
    private CustomTextView titleText;
    private CustomTextView numberText;
    private CustomTextView updatedText;

    /**
     * Index into AccountManager's cards; it is saved under "position" so a recreated fragment
     * shows the same card.
     */
    private int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.balance_preview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation there is no saved state and the setPosition value is used; after
        // recreation the saved value wins, and the current field is the fallback.
        if (savedInstanceState != null)
            position = savedInstanceState.getInt("position", position);
        // super.onViewCreated has already run bindViews, so the text views exist by the time
        // bindAccount fills them.
        accountCard = AccountManager.getInstance().getCardAt(position);
        bindAccount();
    }

    @Override
    protected void bindViews() {
        rootView = contentView.findViewById(R.id.rlCardItem);

        balanceText = contentView.findViewById(R.id.tCardBalance);
        titleText = contentView.findViewById(R.id.txt_card_title_prefix);
        numberText = contentView.findViewById(R.id.txt_card_number);
        updatedText = contentView.findViewById(R.id.lastUpdate);
    }

    private void bindAccount() {
        balanceText.setText(AmountFormatter.formatAmount(accountCard.getLastBalance(), true, accountCard.getCurrency()));
        titleText.setText(accountCard.getTitle());
        // A card with a bank card available shows its formatted PAN; otherwise its deposit number
        // is shown.
        numberText.setText(accountCard.isBankCardAvailable() ? AmountFormatter.formatCardNumber(accountCard.getPan()) : accountCard.getDepositNumber());
        updatedText.setText(getContext().getString(R.string.last_update, DateUtil.formatDate(accountCard.getLastUpdated(), TimeShowType.SHORT_DATE_TIME, false)));
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        rootView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps before a listener is set are ignored; otherwise the listener
                        // receives this card's position.
                        if (clickListener != null)
                            clickListener.onClick(position);
                    }
                }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setClickListener(OnCardClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
