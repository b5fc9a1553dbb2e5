/*
 * Renders one bank card as a custom view showing the number, holder title, expiry, CVV2, bank logo
 * and name images, and a card color. Both constructors inflate debit_card_view, look up the child
 * views and attach the click handler of the connected-card icon. setData then fills everything
 * from an AccountCard and a BankBean; the one-argument form resolves the BankBean through
 * BankInfoManager. editMode affects only the connected icon, and only when it is set before
 * setData.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.BankBean;
import com.lannedor.mbank.common.BankInfoManager;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.interfaces.ConnectedDepositCardListener;
import com.lannedor.mbank.util.Utils;

public class DebitCardView extends RelativeLayout {

    private LayoutParams layoutParams;
    private Context context;
    private CardView cardView;
    private ImageView bankLogoImageView;
    private ImageView bankNameImageView;
    private AccountCard accountCard;
    private BankBean bankBean;
    private CustomTextView cardNumberTextView;
    private CustomTextView cardOwnerTextView;
    private CustomTextView cardExpireDateTextView;
    private CustomTextView cardCvv2TextView;
    private ImageView connectedCardView;
    private ConnectedDepositCardListener connectedDepositCardListener;
    private boolean editMode;

    public DebitCardView(Context context) {
        super(context);
        this.context = context;
        init();
        setListener();

    }

    public DebitCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        setListener();

    }

    private void init() {
        inflate(context, R.layout.debit_card_view, this);

        // At construction the view gives itself full width, content height and no margins.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);

        cardView = (CardView) findViewById(R.id.card_view);
        bankLogoImageView = (ImageView) findViewById(R.id.bank_logo_image_view);
        bankNameImageView = (ImageView) findViewById(R.id.card_bank_name_image_view);
        connectedCardView = (ImageView) findViewById(R.id.debit_card_connect_view);
        cardNumberTextView = (CustomTextView) findViewById(R.id.card_number_text_view);
        cardOwnerTextView = (CustomTextView) findViewById(R.id.card_owner_text_view);
        cardExpireDateTextView = (CustomTextView) findViewById(R.id.card_expire_date);
        cardCvv2TextView = (CustomTextView) findViewById(R.id.card_expire_cvv2);
    }

    public void setData(final AccountCard accountCard) {
        // The bank is looked up from the card's getShetabIdentifierCode; the two-argument form
        // then stores the result in bankBean.
        bankBean = BankInfoManager.getInstance().getBankBean(accountCard.getShetabIdentifierCode());
        setData(accountCard, bankBean);
    }

    public void setData(final AccountCard accountCard, final BankBean bankBean) {
        this.accountCard = accountCard;
        this.bankBean = bankBean;
        cardNumberTextView.setText(getFormattedCardNumber(accountCard.getPan()));
        cardOwnerTextView.setText(accountCard.getTitle());
        // White is kept when getAccountColor does not give a usable color resource, because any
        // exception from the lookup is swallowed.
        int color = getResources().getColor(R.color.white);
        try {
            color = getResources().getColor(accountCard.getAccountColor());
        } catch (Exception e) {
        }
        cardView.setCardBackgroundColor(color);
        cardView.setRadius(Utils.convertDpToPixel(6, context));

        // Only a four-character expiry is shown, split into its first two and last two characters.
        // For example, "0527" becomes the expire_date label followed by "05/27". Any other value
        // leaves the text view as it was.
        if (accountCard.getExpireDate() != null && accountCard.getExpireDate().length() == 4) {
            cardExpireDateTextView.setText(context.getString(R.string.expire_date) +
                    accountCard.getExpireDate().substring(0, 2) + "/" +
                    accountCard.getExpireDate().substring(2, 4));
        }

        cardCvv2TextView.setText("CVV2: " + accountCard.getCvv2());

        bankNameImageView.setImageResource(bankBean.getNameImage());
        bankLogoImageView.setImageResource(bankBean.getLogoImage());

        // In edit mode the connected icon is hidden; otherwise it shows only for connected cards.
        if (!editMode) {
            connectedCardView.setVisibility(accountCard.isAccountCardConnected() ? VISIBLE : GONE);
        } else {
            connectedCardView.setVisibility(GONE);
        }
    }

    private void setListener() {
        connectedCardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before a listener is set do nothing.
                if (connectedDepositCardListener != null) {
                    connectedDepositCardListener.onClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        cardOwnerTextView.setText(title);
    }

    /**
     * Inserts a space after each of the first three groups of four digits; the indexes 4, 9 and 14
     * already count the spaces inserted before them. For example, "1234567890123456" becomes "1234
     * 5678 9012 3456". "12345" becomes "1234 5", since its length after the first insert is 6, not
     * above 9.
     */
    private String getFormattedCardNumber(String cardNumber) {
        StringBuilder stringBuilder = new StringBuilder(cardNumber);
        if (stringBuilder.length() > 4)
            stringBuilder.insert(4, " ");
        if (stringBuilder.length() > 9)
            stringBuilder.insert(9, " ");
        if (stringBuilder.length() > 14)
            stringBuilder.insert(14, " ");
        return stringBuilder.toString();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Takes effect on the next setData call; the icon is not updated here.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setConnectedDepositCardListener(ConnectedDepositCardListener connectedDepositCardListener) {
        this.connectedDepositCardListener = connectedDepositCardListener;
    }
}
