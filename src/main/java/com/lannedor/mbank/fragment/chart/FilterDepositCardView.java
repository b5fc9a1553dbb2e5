/*
 * Shows one account card as a selectable tile in a filter list. setData fills the texts, logo and
 * connected-deposit views, then applies either the selected or the plain look. The selected look
 * uses the bank entry found by the card's Shetab identifier code. Tapping the card flips that look
 * and reports the card and its new state to the AccountCardListener. The toggled flag carries the
 * current look between setData and later taps, while selected only holds the value last passed to
 * setData.
 */
package com.lannedor.mbank.fragment.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.AccountCardListener;
import unnamed.BankInfo;
import unnamed.BankRegistry;
import unnamed.MoneyFormatter;

public class FilterDepositCardView extends RelativeLayout {
    public CardView cardView;
    public ConstraintLayout backgroundLayout;
    public ImageView bankLogo, connectIcon;
    public TextView cardNumberText, depositNumberText;
    public CustomTextView ownerText;
    public Context context;
    /**
     * Bank entry for the current card; its getSortIndex value is applied as the highlight
     * background resource and its getTag value as the highlight text colour.
     */
    public BankInfo theme;
    /**
     * True while the highlighted look is shown; setData resets it from selected and each tap
     * inverts it.
     */
    public boolean toggled = false;
    public AccountCardListener selectionListener;
    public Boolean selected;
    public AccountCard card;

    public FilterDepositCardView(Context context) {
        super(context);
        this.context = context;
        initViews();
        setupClickListener();
    }

    public FilterDepositCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        setupClickListener();
    }

    public final void initViews() {
        inflate(context, R.layout.filter_deposit_card_holder, this);
        RelativeLayout.LayoutParams paramsCenterInParent = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsCenterInParent.setMargins(0, 0, 0, 0);
        setLayoutParams(paramsCenterInParent);
        cardView = findViewById(R.id.payment_card_view);
        backgroundLayout = findViewById(R.id.bg_debitCardView);
        bankLogo = findViewById(R.id.payment_card_bank_logo_image_view);
        connectIcon = findViewById(R.id.payment_card_connect_view);
        cardNumberText = findViewById(R.id.payment_card_number_text_view);
        depositNumberText = findViewById(R.id.payment_deposit_number_text_view);
        ownerText = findViewById(R.id.payment_card_owner_text_view);
    }

    /**
     * Flips between the highlighted look from the bank entry and the plain look, which uses
     * background resource 0 and theme text colours, then reports the new toggled value; it needs
     * theme from a prior setData call.
     */
    private void toggleSelection(View view) {
        if (!toggled) {
            int background = theme.getSortIndex();
            String color = theme.getTag();
            backgroundLayout.setBackgroundResource(background);
            // Color.parseColor accepts strings such as #RRGGBB and throws IllegalArgumentException
            // for text it cannot parse.
            cardNumberText.setTextColor(Color.parseColor(color));
            ownerText.setTextColor(Color.parseColor(color));
            depositNumberText.setTextColor(Color.parseColor(color));
            toggled = true;
        } else {
            toggled = false;
            backgroundLayout.setBackgroundResource(0);
            cardNumberText.setTextColor(context.getResources().getColor(R.color.text_desc));
            ownerText.setTextColor(context.getResources().getColor(R.color.text_title_gray_range));
            depositNumberText.setTextColor(context.getResources().getColor(R.color.text_desc));
        }
        selectionListener.onAccountCardChanged(card, toggled);
    }

    public final void setupClickListener() {
        cardView.setOnClickListener(this::toggleSelection);
    }

    /**
     * Stores the listener and selection flag before binding, so the shared binder below draws the
     * initial look from isSelected.
     */
    public void setData(AccountCard accountCard, AccountCardListener listener, Boolean isSelected) {
        BankInfo bankInfo = BankRegistry.getInstance().getBankByCode(accountCard.getShetabIdentifierCode());
        theme = bankInfo;
        this.selectionListener = listener;
        this.selected = isSelected;
        setData(accountCard, bankInfo);
    }

    /**
     * Keeps whatever listener and selected flag an earlier call stored.
     */
    public void setData(AccountCard accountCard) {
        BankInfo bankInfo = BankRegistry.getInstance().getBankByCode(accountCard.getShetabIdentifierCode());
        theme = bankInfo;
        setData(accountCard, bankInfo);
    }

    public void setData(AccountCard accountCard, BankInfo bankInfo) {
        this.theme = bankInfo;
        this.card = accountCard;
        // A disabled card is dimmed by a semi-transparent gray foreground over the whole card
        // view.
        if (accountCard.isEnabled())
            cardView.setForeground(null);
        else
            cardView.setForeground(new ColorDrawable(getResources().getColor(R.color.semi_transparent_gray)));

        // Boolean.TRUE.equals treats a null selected flag the same as false, giving the plain
        // look.
        if (Boolean.TRUE.equals(selected)) {
            int background = bankInfo.getSortIndex();
            String color = bankInfo.getTag();
            backgroundLayout.setBackgroundResource(background);
            cardNumberText.setTextColor(Color.parseColor(color));
            ownerText.setTextColor(Color.parseColor(color));
            depositNumberText.setTextColor(Color.parseColor(color));
            toggled = true;
        } else {
            toggled = false;
            backgroundLayout.setBackgroundResource(0);
            cardNumberText.setTextColor(context.getResources().getColor(R.color.text_desc));
            ownerText.setTextColor(context.getResources().getColor(R.color.text_title_gray_range));
            depositNumberText.setTextColor(context.getResources().getColor(R.color.text_desc));
        }
        // Each run of two spaces in the formatted number becomes a hyphen; for example "1234
        // 5678" becomes "1234-5678", while a single space stays.
        cardNumberText.setText(MoneyFormatter.formatCardNumber(accountCard.getPan()).replaceAll(" {2}", "-"));
        ownerText.setText(accountCard.getTitle());
        bankLogo.setImageResource(bankInfo.getBalance());
        // The connect icon and deposit number show only when isAccountCardConnected is true;
        // otherwise the deposit text is also cleared.
        connectIcon.setVisibility(accountCard.isAccountCardConnected() ? VISIBLE : GONE);
        depositNumberText.setVisibility(accountCard.isAccountCardConnected() ? VISIBLE : GONE);
        depositNumberText.setText(accountCard.isAccountCardConnected() ? accountCard.getDepositNumber() : "");
    }
}
