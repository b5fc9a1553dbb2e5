/*
 * Shows one bank card as a styled card face. The constructors pick and inflate one of two layouts,
 * initViews finds the child views, setClickListeners wires tap-to-reveal toggles, and setData
 * fills everything from an AccountCard and a BankInfo style. The hidden flags and
 * hideSensitiveInfo are shared between setData and the tap handlers. A number, CVV2 or expiry is
 * masked only when the card_info_hide resource, that field's hidden flag and hideSensitiveInfo are
 * all true. Taps do nothing until setData has stored a card, and later steps in setData overwrite
 * owner text, background and foreground set by earlier ones.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.sina.R;

import unnamed.BankInfo;
import unnamed.BankRegistry;
import com.lannedor.mbank.interfaces.ConnectedDepositCardListener;
import unnamed.IssuanceCardManager;
import unnamed.MoneyFormatter;

public class PaymentCardView extends RelativeLayout {
    public CardView cardView;

    public ConstraintLayout backgroundLayout;

    public ImageView bankLogoImage;

    public ImageView bankLogoBackImage;

    public ImageView connectImage;

    public ImageView defaultCardImage;

    public CustomTextView balanceText;

    public CustomTextView expireText;

    public CustomTextView expireTitleText;

    public CustomTextView cvv2TitleText;

    public CustomTextView cvv2Text;

    public CustomTextView blockedAmountText;


    public TextView cardNumberText;

    public CustomTextView ownerText;

    public BankInfo cardStyle;

    public ConnectedDepositCardListener connectedDepositCardListener;

    public Context context;
    public AccountCard accountCard;

    /**
     * Picks the layout in initViews, so it must be settled before initViews runs; the attribute
     * constructor reads it first for that reason.
     */
    public boolean useDebitLayout = false;
    /**
     * Each hidden flag starts true and a tap on its text flips it; setData never resets them, so a
     * card set later keeps the last toggle state.
     */
    public boolean cardNumberHidden = true;
    public boolean cvv2Hidden = true;
    public boolean expireHidden = true;
    /**
     * Starts false and is set through setData(card, hide); while it is false every field is shown
     * in full whatever the toggles say.
     */
    public boolean hideSensitiveInfo = false;

    /**
     * The plain constructor leaves useDebitLayout false, so it inflates payment_card_view;
     * setClickListeners uses the views found by initViews, hence this order.
     */
    public PaymentCardView(Context context) {
        super(context);
        this.context = context;
        initViews();
        setClickListeners();
    }

    public PaymentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, com.lannedor.mbank.R.styleable.PaymentCardView);
        // The default here is true, so a view declared in XML without the attribute gets the debit
        // layout, unlike the plain constructor.
        useDebitLayout = a.getBoolean(0, true);
        a.recycle();
        initViews();

        setClickListeners();
    }

    public final void initViews() {
        // Inflates with this view as root, so the layout becomes child 0, which the cardView
        // lookup below relies on.
        inflate(context, useDebitLayout ? R.layout.debit_card_view_rv : R.layout.payment_card_view, this);
        LayoutParams buttonLayoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams2.setMargins(0, 0, 0, 0);
        // Replaces whatever params the parent set with full width and wrapped height.
        this.setLayoutParams(buttonLayoutParams2);

        cardView = (CardView) getChildAt(0).findViewById(R.id.payment_card_view);

        backgroundLayout = findViewById(R.id.bg_debitCardView);
        bankLogoImage = findViewById(R.id.payment_card_bank_logo_image_view);
        bankLogoBackImage = findViewById(R.id.paymentCardBankLogoBack);

        connectImage = findViewById(R.id.payment_card_connect_view);
        defaultCardImage = findViewById(R.id.default_card_view);

        balanceText = findViewById(R.id.payment_card_balance_text_view);
        expireText = findViewById(R.id.expireTv);
        expireTitleText = findViewById(R.id.expireTitle);
        cvv2TitleText = findViewById(R.id.cvv2Title);
        cvv2Text = findViewById(R.id.cvv2Tv);

        blockedAmountText = findViewById(R.id.payment_card_blocked_amount_text_view);
        cardNumberText = findViewById(R.id.payment_card_number_text_view);
        ownerText = findViewById(R.id.payment_card_owner_text_view);
    }

    public final void setClickListeners() {
        connectImage.setOnClickListener(this::onConnectClicked);

        // Each tap listener is attached only when the card_info_hide resource is true; otherwise
        // taps on the number, CVV2 and expiry do nothing.
        if (getResources().getBoolean(R.bool.card_info_hide))
            cardNumberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (accountCard == null) {
                        return;
                    }
                    // The flag flips on every tap, but the text only turns masked when
                    // hideSensitiveInfo is also true.
                    cardNumberHidden = !cardNumberHidden;
                    cardNumberText.setText(
                            getResources().getBoolean(R.bool.card_info_hide)
                                    && cardNumberHidden && hideSensitiveInfo
                                    ? MoneyFormatter.maskPan(accountCard.getPan())
                                    : MoneyFormatter.formatPan(accountCard.getPan()));
                }
            });
        if (getResources().getBoolean(R.bool.card_info_hide))
            cvv2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountCard == null) {
                        return;
                    }
                    cvv2Hidden = !cvv2Hidden;
                    // Codes shorter than three characters are shown as they are, e.g. "12" gives
                    // "CVV2: 12"; only longer ones can become "***".
                    if (accountCard.getCvv2().length() >= 3)
                        cvv2Text.setText(String.format("CVV2: %s", getResources().getBoolean(R.bool.card_info_hide)
                                && cvv2Hidden && hideSensitiveInfo
                                ? "***"
                                : accountCard.getCvv2()));
                    else
                        cvv2Text.setText(String.format("CVV2: %s", accountCard.getCvv2()));
                }
            });
        if (getResources().getBoolean(R.bool.card_info_hide))
            expireText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountCard == null)
                        return;

                    expireHidden = !expireHidden;
                    // A missing date, or one not exactly four characters long, shows only the
                    // label.
                    if (accountCard.getExpireDate() == null || accountCard.getExpireDate().length() != 4) {
                        expireText.setText(R.string.expire_date);
                    } else {
                        if (getResources().getBoolean(R.bool.card_info_hide)
                                && expireHidden && hideSensitiveInfo)
                            expireText.setText(String.format("%s %s", context.getString(R.string.expire_date), "**/**"));
                        else {
                            // The first two characters must parse as an integer or parseInt
                            // throws. From 10 up they are shown as is, e.g. "1203" gives the label
                            // then 12/03; below 10 a literal 14 is put in front, so "0305" gives
                            // 1403/05.
                            if (Integer.parseInt(accountCard.getExpireDate().substring(0, 2)) >= 10)
                                expireText.setText(String.format("%s %s/%s", context.getString(R.string.expire_date),
                                        accountCard.getExpireDate().substring(0, 2), accountCard.getExpireDate().substring(2, 4)));
                            else
                                expireText.setText(String.format("%s 14%s/%s", context.getString(R.string.expire_date),
                                        accountCard.getExpireDate().substring(0, 2), accountCard.getExpireDate().substring(2, 4)));
                        }
                    }
                }
            });
    }

    public void setConnectedDepositCardListener(ConnectedDepositCardListener connectedDepositCardListener) {
        this.connectedDepositCardListener = connectedDepositCardListener;
    }

    /**
     * Taps are ignored until a listener has been set.
     */
    private void onConnectClicked(View v) {
        if (connectedDepositCardListener == null)
            return;

        connectedDepositCardListener.onClick();
    }

    public void setData(AccountCard card) {
        // Looks up the style by the card's identifier code and leaves hideSensitiveInfo at its
        // current value.
        cardStyle = BankRegistry.getInstance().getBankByCode(card.getShetabIdentifierCode());
        setData(card, cardStyle);
    }

    public void setData(AccountCard card, boolean hide) {
        // Set before delegating so the masking checks in the three-argument setData already see
        // the new value.
        hideSensitiveInfo = hide;
        cardStyle = BankRegistry.getInstance().getBankByCode(card.getShetabIdentifierCode());
        setData(card, cardStyle);
    }

    public void setData(AccountCard card, BankInfo style) {
        cardStyle = style;
        accountCard = card;

        // CVV2 visibility follows the isSavedCvv2 resource; the CVV2 title keeps its visibility.
        if (context != null)
            if (context.getResources().getBoolean(R.bool.isSavedCvv2))
                cvv2Text.setVisibility(VISIBLE);
            else
                cvv2Text.setVisibility(View.GONE);

        // Disabled cards get a grey overlay; enabled ones have any earlier overlay cleared, since
        // the same view may be filled again for another card.
        if (card.isEnabled()) {
            cardView.setForeground(null);
        } else {
            cardView.setForeground(new ColorDrawable(getResources().getColor(R.color.semi_transparent_gray)));
        }
        int accountColor = card.getAccountColor();
        int orientation = style.getSortIndex();
        String tag = style.getTag();
        // An account colour of -1 selects the bank style: its sort index is used as the background
        // resource and its tag, which must be a string Color.parseColor accepts, colours all seven
        // labels. Any other value becomes the background colour, with the primary text colour on
        // the labels.
        if (accountColor == -1) {
            backgroundLayout.setBackgroundResource(orientation);
            cardNumberText.setTextColor(Color.parseColor(tag));
            ownerText.setTextColor(Color.parseColor(tag));
            balanceText.setTextColor(Color.parseColor(tag));
            cvv2Text.setTextColor(Color.parseColor(tag));
            expireText.setTextColor(Color.parseColor(tag));
            cvv2TitleText.setTextColor(Color.parseColor(tag));
            expireTitleText.setTextColor(Color.parseColor(tag));
        } else {
            cardNumberText.setTextColor(context.getResources().getColor(R.color.text_primary));
            ownerText.setTextColor(context.getResources().getColor(R.color.text_primary));
            balanceText.setTextColor(context.getResources().getColor(R.color.text_primary));
            cvv2Text.setTextColor(context.getResources().getColor(R.color.text_primary));
            expireText.setTextColor(context.getResources().getColor(R.color.text_primary));
            cvv2TitleText.setTextColor(context.getResources().getColor(R.color.text_primary));
            expireTitleText.setTextColor(context.getResources().getColor(R.color.text_primary));
            backgroundLayout.setBackgroundColor(accountColor);
        }
        cvv2Text.setText(card.getCvv2());
        if (card.getCvv2().length() >= 3)
            cvv2Text.setText(String.format("CVV2: %s", getResources().getBoolean(R.bool.card_info_hide)
                    && cvv2Hidden && hideSensitiveInfo
                    ? "***"
                    : card.getCvv2()));
        else
            cvv2Text.setText(String.format("CVV2: %s", card.getCvv2()));

        if (card.getExpireDate() == null || card.getExpireDate().length() != 4)
            expireText.setText(R.string.expire_date);
        else {
            if (getResources().getBoolean(R.bool.card_info_hide)
                    && expireHidden && hideSensitiveInfo)
                expireText.setText(String.format("%s %s", context.getString(R.string.expire_date), "**/**"));
            else {
                if (Integer.parseInt(card.getExpireDate().substring(0, 2)) >= 10)
                    expireText.setText(String.format("%s %s/%s", context.getString(R.string.expire_date),
                            card.getExpireDate().substring(0, 2), card.getExpireDate().substring(2, 4)));
                else
                    expireText.setText(String.format("%s 14%s/%s", context.getString(R.string.expire_date),
                            card.getExpireDate().substring(0, 2), card.getExpireDate().substring(2, 4)));
            }
        }

        //balance text part
        if (card.getLastBalance() != 0) {
            // A zero balance hides the text, and INVISIBLE keeps its space in the layout.
            balanceText.setVisibility(VISIBLE);
            balanceText.setText(MoneyFormatter.formatBalance(card.getLastBalance(), card.getCurrency()));
        } else {
            balanceText.setVisibility(INVISIBLE);
        }

        // Zero hides the blocked amount; -1 shows the label followed by ---, and any other value
        // shows a formatted amount.
        if (card.getLastBlockedAmount() == 0) {
            blockedAmountText.setVisibility(INVISIBLE);
        } else {
            blockedAmountText.setVisibility(VISIBLE);
            if (card.getLastBlockedAmount() == -1)
                blockedAmountText.setText(String.format("%s: ---", context.getString(R.string.blocked_amount)));
            else
                blockedAmountText.setText(String.format("%s: %s", context.getString(R.string.blocked_amount), MoneyFormatter.formatAmount(card.getLastBlockedAmount())));
        }

        // Same masking rule as the tap handler, read from the current cardNumberHidden state.
        cardNumberText.setText(
                getResources().getBoolean(R.bool.card_info_hide)
                        && cardNumberHidden && hideSensitiveInfo
                        ? MoneyFormatter.maskPan(card.getPan())
                        : MoneyFormatter.formatPan(card.getPan()));
        ownerText.setText(card.getTitle());

        // The style's balance value is used as the drawable id for both the front and back logo
        // images.
        bankLogoImage.setImageResource(style.getBalance());
        bankLogoBackImage.setImageResource(style.getBalance());
        // INVISIBLE rather than GONE keeps the icon's place when the card is not connected; taps
        // on it go to connectedDepositCardListener.
        connectImage.setVisibility(card.isAccountCardConnected() ? View.VISIBLE : View.INVISIBLE);

        if (card.getDefaultCard()) {
            defaultCardImage.setVisibility(VISIBLE);
        } else {
            defaultCardImage.setVisibility(GONE);
        }

        // Expired cards get the grey overlay even when enabled. The owner line says expired only
        // for Shetab cards, when deposit and card are not available, or when the
        // expire_date_rule_for_card resource is false; otherwise the title stays.
        if (card.isExpiredCard() || card.isExpireCloneFromServer()) {
            cardView.setForeground(new ColorDrawable(getResources().getColor(R.color.semi_transparent_gray)));
            if (card.isShetabCard() || !card.isDepositAndCardAvailable() || !context.getResources().getBoolean(R.bool.expire_date_rule_for_card)) {
                ownerText.setText(context.getString(R.string.card_be_expired));
            }
        } else {
            // Blocked state is checked only for unexpired cards and replaces the colour or style
            // background set earlier.
            if (card.isBlocked()) {
                backgroundLayout.setBackgroundResource(R.drawable.bg_card_blocked);
                ownerText.setText(context.getString(R.string.card_be_blocked));
            }
        }

        // Reissue status is checked last so it overrides the owner text set above. While issuance
        // is in progress the background shows the blocked or reissue drawable, or expired cards
        // get the grey overlay again.
        if (IssuanceCardManager.getInstance().isIssuanceInProgress(card)) {
            ownerText.setText(context.getString(R.string.waiting_for_card_to_be_reissued));
            if (card.isExpiredCard() || card.isExpireCloneFromServer()) {
                cardView.setForeground(new ColorDrawable(getResources().getColor(R.color.semi_transparent_gray)));
            } else {
                if (card.isBlocked()) {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_card_blocked);
                } else {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_reissued_card_normal);
                }
            }
        } else if (IssuanceCardManager.getInstance().isIssuanceActive(card)) {
            // When issuance is active, an expired card shows the default bank's title, a blocked
            // one the blocked text, and any other card its own title.
            if (card.isExpiredCard() || card.isExpireCloneFromServer()) {
                ownerText.setText(BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().getDefaultBankId()));
            } else if (card.isBlocked()) {
                ownerText.setText(context.getString(R.string.card_be_blocked));
            } else {
                ownerText.setText(card.getTitle());
            }
        }
    }
}
