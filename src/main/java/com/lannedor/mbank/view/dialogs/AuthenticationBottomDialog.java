/*
 * Asks for either an account password or a card PIN in a bottom sheet, chosen by pinInputType.
 * setData sets the title, keyboard type, length cap and optional warning, and the constructor
 * calls it only after the fields it reads are assigned. The Done key and the commit button both
 * run applyPin, which validates by type and then passes the raw text to the listener before
 * closing.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.PinInputType;
import com.lannedor.mbank.interfaces.InputPinDialogListener;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;

public class AuthenticationBottomDialog extends CustomBottomSheetDialog {
    /**
     * The warning is optional. When it is null or empty, the warning view keeps whatever
     * visibility the layout gives it.
     */
    private String warning;
    private PinInputType pinInputType;

    //Listeners
    private InputPinDialogListener inputPinDialogListener;

    //ui
    private CustomTextView warningTextView;
    private CustomTextView pinTextView;
    private CustomEditText pinEditText;
    private CustomButton commitButton;

    public AuthenticationBottomDialog(Context context, int layoutId, boolean cancelable, PinInputType pinInputType, String warning, InputPinDialogListener inputPinDialogListener) {
        super(context, layoutId, cancelable);
        this.warning = warning;
        this.pinInputType = pinInputType;
        this.inputPinDialogListener = inputPinDialogListener;
        // setData reads pinInputType and warning, so it has to run after they are assigned.
        // Calling it earlier would hit a null pinInputType.
        setData();
    }

    @Override
    protected void registerWidgets() {
        warningTextView = (CustomTextView) findViewById(R.id.warning_text_view);
        pinTextView = (CustomTextView) findViewById(R.id.pin_title_text_view);
        pinEditText = (CustomEditText) findViewById(R.id.pin_edit_text);
        commitButton = (CustomButton) findViewById(R.id.pin_input_button);
    }

    @Override
    protected void setData() {
        // ACCOUNT gets the account-password title and a text password keyboard. Every other type,
        // CARD included, gets the PIN title and a numeric password keyboard.
        pinTextView.setText(context.getResources().getString(pinInputType.equals(PinInputType.ACCOUNT) ? R.string.account_password : R.string.pin));
        pinEditText.setInputType(pinInputType.equals(PinInputType.ACCOUNT) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Only card PINs are capped, at 12 characters, which matches the upper bound in applyPin.
        if (PinInputType.CARD.equals(pinInputType)) {
            pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }

        // The light font is set again after the input type change so the field keeps the app's
        // typeface.
        pinEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));


        if (warning != null && !warning.isEmpty()) {
            warningTextView.setText(warning);
            warningTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        pinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyPin();
                    handled = true;
                }
                return handled;

            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPin();
            }
        });
    }

    /**
     * ACCOUNT needs at least 8 characters, and CARD needs 5 to 12. Any other type skips validation
     * and is submitted as typed. For example, a card entry of "1234" has length 4, which is under
     * 5, so it shows the PIN count error.
     */
    private void applyPin() {
        if (PinInputType.ACCOUNT.equals(pinInputType)) {
            if (StringUtil.isNullOrEmptyString(pinEditText.getText().toString())) {
                pinEditText.requestFocus();
                pinEditText.setError(context.getString(R.string.input_your_account_password));
                return;
            } else if (pinEditText.getText().length() < 8) {
                pinEditText.requestFocus();
                pinEditText.setError(StringUtil.getDigitCountError(8));
                return;
            }
        } else if (PinInputType.CARD.equals(pinInputType)) {
            if (StringUtil.isNullOrEmptyString(pinEditText.getText().toString())) {
                pinEditText.requestFocus();
                pinEditText.setError(context.getString(R.string.input_your_card_password));
                return;
            } else if (pinEditText.getText().length() < 5 || pinEditText.getText().length() > 12) {
                pinEditText.requestFocus();
                pinEditText.setError(context.getString(R.string.pin_count_error));
                return;
            }
        }
        // The listener is optional, and the sheet is dismissed whether or not one was given.
        if (inputPinDialogListener != null)
            inputPinDialogListener.onOkButtonClicked(pinEditText.getText().toString());
        dismiss();
    }
}
