/*
 * Collects a card's current PIN and a new PIN with its confirmation in a bottom sheet. Each field
 * is capped at 12 characters and has its own eye button. An alert line is shown only when
 * showAlert is set. The Done key on the confirm field and the commit button both run
 * applyPassword. That method requires 5 or more characters in every field and a matching new pair,
 * then closes the sheet and forwards both PINs and the request builder to the CardStateListener.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.interfaces.CardStateListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;

public class CardChangePinDialog extends CustomBottomSheetDialog {

    private CustomEditText currentPinEditText;
    private CustomEditText newPinEditText;
    private CustomEditText newPinConfirmEditText;
    private ImageButton currentPinVisibilityImageButton;
    private ImageButton newPinVisibilityImageButton;
    private ImageButton newPinConfirmVisibilityImageButton;
    private CustomButton commitButton;
    private CustomTextView alertTextView;

    private boolean currentPinVisible = false;
    private boolean newPinVisible = false;
    private boolean newPinConfirmVisible = false;

    /**
     * Decides whether the alert text is visible. It is applied in setData.
     */
    private boolean showAlert = false;

    //dependencies
    private CardStateListener cardStateListener;
    /**
     * The builder is only carried here and handed to onPinChanged unchanged.
     */
    private BaseRequest.Builder authenticatedBuilder;

    public CardChangePinDialog(Context context, int layoutId, boolean cancelable, boolean showAlert, BaseRequest.Builder authenticatedBuilder, CardStateListener cardStateListener) {
        super(context, layoutId, cancelable);
        this.cardStateListener = cardStateListener;
        this.authenticatedBuilder = authenticatedBuilder;
        this.showAlert = showAlert;
    }

    @Override
    protected void registerWidgets() {
        currentPinEditText = (CustomEditText) findViewById(R.id.current_password_edit_text);
        newPinEditText = (CustomEditText) findViewById(R.id.new_password_edit_text);
        newPinConfirmEditText = (CustomEditText) findViewById(R.id.new_password_confirm_edit_text);
        currentPinVisibilityImageButton = (ImageButton) findViewById(R.id.dialog_password_image_button);
        newPinVisibilityImageButton = (ImageButton) findViewById(R.id.dialog_new_password_image_button);
        newPinConfirmVisibilityImageButton = (ImageButton) findViewById(R.id.dialog_new_password_confirm_image_button);
        commitButton = (CustomButton) findViewById(R.id.change_pin_commit_button);
        alertTextView = (CustomTextView) findViewById(R.id.change_password_alert_text_view);
    }

    @Override
    protected void setData() {
        super.setData();
        // The 12-character cap together with the 5-character minimum in applyPassword means
        // accepted PINs are 5 to 12 characters long.
        currentPinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        newPinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        newPinConfirmEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        alertTextView.setVisibility(showAlert ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListeners() {
        // Each eye button flips its own flag and swaps the icon. It also switches the field
        // between a plain and a masked numeric input type while keeping the numeric keypad.
        currentPinVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPinVisible = !currentPinVisible;
                currentPinVisibilityImageButton.setImageResource(currentPinVisible
                        ? R.drawable.visible_password : R.drawable.invisible_password);
                currentPinEditText.setInputType(currentPinVisible ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                // Changing the input type can reset the font, so the light typeface is applied
                // again afterward.
                currentPinEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });

        newPinVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPinVisible = !newPinVisible;
                newPinVisibilityImageButton.setImageResource(newPinVisible
                        ? R.drawable.visible_password : R.drawable.invisible_password);
                newPinEditText.setInputType(newPinVisible ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                newPinEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });

        newPinConfirmVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPinConfirmVisible = !newPinConfirmVisible;
                newPinConfirmVisibilityImageButton.setImageResource(newPinConfirmVisible
                        ? R.drawable.visible_password : R.drawable.invisible_password);
                newPinConfirmEditText.setInputType(newPinConfirmVisible ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                newPinConfirmEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });

        newPinConfirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action submits and is consumed. Any other action is left to its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyPassword();
                    handled = true;
                }
                return handled;

            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPassword();
            }
        });
    }

    /**
     * The first failing check sets its error and focus, and nothing later is checked. For example,
     * a current PIN of "1234" stops here with the 5-digit message even if the new PINs are wrong
     * too.
     */
    private void applyPassword() {
        if (currentPinEditText.getText().length() < 5) {
            currentPinEditText.requestFocus();
            currentPinEditText.setError(StringUtil.getDigitCountError(5));

        } else if (newPinEditText.getText().length() < 5) {
            newPinEditText.requestFocus();
            newPinEditText.setError(StringUtil.getDigitCountError(5));
        } else if (newPinConfirmEditText.getText().length() < 5) {
            newPinConfirmEditText.requestFocus();
            newPinConfirmEditText.setError(StringUtil.getDigitCountError(5));
        } else if (!newPinEditText.getText().toString().equals(newPinConfirmEditText.getText().toString())) {
            newPinEditText.requestFocus();
            newPinEditText.setError(context.getString(R.string.pin_not_match_error));
        } else {
            // The sheet is dismissed before the listener call. The PINs are still read afterward
            // from the field references.
            dismiss();
            // A boolean resource decides whether both PINs pass through
            // StringUtil.convertToEnglishNumbers. The confirm value is never sent, since it
            // already equals the new PIN.
            if (context.getResources().getBoolean(R.bool.convert_all_input_numbers_to_english_numbers)) {
                cardStateListener.onPinChanged(authenticatedBuilder, StringUtil.convertToEnglishNumbers(currentPinEditText.getText().toString()), StringUtil.convertToEnglishNumbers(newPinEditText.getText().toString()));
            } else {
                cardStateListener.onPinChanged(authenticatedBuilder, currentPinEditText.getText().toString(), newPinEditText.getText().toString());
            }
        }
    }
}
