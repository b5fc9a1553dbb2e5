package com.lannedor.mbank.view.debitCard;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.sina.R;

/**
 * The card form of the card add/edit pages: card number, title, expiry (four digits, as cards
 * store it) and, when the cvv2 flag is on, CVV2. In edit mode the number is the stored card's and
 * cannot be changed. getAccountCardTemp gives a new card holding what was typed.
 */
public class DefineDebitCardView extends LinearLayout {

    private BaseActivity baseActivity;
    private View mainView;
    private boolean editMode;
    private boolean fromRegister;
    private boolean expireDateRequired = true;
    private AccountCard accountCard;
    private EditText panEdit;
    private EditText titleEdit;
    private EditText expireDateEdit;
    private EditText cvv2Edit;

    public DefineDebitCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DefineDebitCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    public void setFromRegister(boolean fromRegister) {
        this.fromRegister = fromRegister;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Off for a card whose expiry is not checked (a deposit-only card under the expire-date rule):
     * on, the expiry must be given and not past.
     */
    public void setExpireDateRequired(boolean expireDateRequired) {
        this.expireDateRequired = expireDateRequired;
    }

    public void setAccountCard(AccountCard accountCard) {
        this.accountCard = accountCard;
    }

    /**
     * Builds the fields, filled from the stored card in edit mode.
     */
    public void initView() {
        removeAllViews();
        panEdit = addField(getContext().getString(R.string.card), InputType.TYPE_CLASS_NUMBER, 16);
        titleEdit = addField(getContext().getString(R.string.cardTitle), InputType.TYPE_CLASS_TEXT, 0);
        expireDateEdit = addField(getContext().getString(R.string.expire_date), InputType.TYPE_CLASS_NUMBER, 4);
        if (getResources().getBoolean(R.bool.cvv2))
            cvv2Edit = addField(getContext().getString(R.string.cvv2_hint), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);
        if (editMode && accountCard != null) {
            panEdit.setText(accountCard.getPan());
            panEdit.setEnabled(false);
            titleEdit.setText(accountCard.getTitle());
            expireDateEdit.setText(accountCard.getExpireDate());
            if (cvv2Edit != null) cvv2Edit.setText(accountCard.getCvv2());
        }
    }

    private EditText addField(String hint, int inputType, int maxLength) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        if (maxLength > 0) field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    /**
     * The number needs 16 digits, the expiry (when checked) 4, not past, and CVV2 (when asked) 3 or 4; the
     * first field that fails gets the error.
     */
    public boolean isValid() {
        String error = getContext().getString(R.string.error_empty_input);
        if (panEdit.getText().length() != 16) {
            panEdit.setError(error);
            return false;
        }
        if (expireDateRequired && expireDateEdit.getText().length() != 4) {
            expireDateEdit.setError(error);
            return false;
        }
        if (expireDateRequired && getAccountCardTemp().isExpiredCard()) {
            expireDateEdit.setError(getContext().getString(R.string.card_be_expired));
            return false;
        }
        if (cvv2Edit != null && cvv2Edit.getText().length() < 3) {
            cvv2Edit.setError(error);
            return false;
        }
        return true;
    }

    public AccountCard getAccountCardTemp() {
        AccountCard card = new AccountCard();
        card.setPan(panEdit.getText().toString());
        card.setTitle(titleEdit.getText().toString().trim());
        card.setExpireDate(expireDateEdit.getText().toString());
        if (cvv2Edit != null) card.setCvv2(cvv2Edit.getText().toString());
        return card;
    }
}
