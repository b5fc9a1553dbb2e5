/*
 * Bottom-sheet form for a new mobile-bank password. It shows the new and confirm fields masked and
 * lets each field be unmasked on its own. The commit button or the keyboard Done action validates
 * the entries and passes them to a ProfileListener. registerWidgets must run before setData and
 * setListeners, which use the views it binds. setData hides the current-password row and shows the
 * alert line only when the showAlert flag was set. The authenticated request builder is only
 * handed back to the listener unchanged.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.interfaces.ProfileListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;

public class ChangePasswordDialog extends CustomBottomSheetDialog {
    private CustomTextView titleTextView;
    private CustomEditText currentPasswordEditText;
    private CustomEditText newPasswordEditText;
    private CustomEditText newPasswordConfirmEditText;
    private CustomTextView currentPasswordTextView;
    private CustomTextView alertTextView;
    private CustomButton commitButton;
    private ImageButton currentPasswordVisibilityImageButton;
    private ImageButton newPasswordVisibilityImageButton;
    private ImageButton newPasswordConfirmVisibilityImageButton;
    private ProfileListener profileListener;
    private BaseRequest.Builder authenticatedBuilder;
    /**
     * One reveal flag per field. Each starts masked and is flipped only by its own toggle button.
     */
    private boolean currentPinVisible = false;
    private boolean newPinVisible = false;
    private boolean newPinConfirmVisible = false;
    /**
     * Only the second constructor sets this; the first leaves it false, so the alert line stays
     * hidden.
     */
    private boolean showAlert = false;


    /**
     * Leaves showAlert false; use the constructor that takes the flag to show the alert line.
     */
    public ChangePasswordDialog(Context context, int factoryLayoutId,
                                boolean isCancelable,
                                BaseRequest.Builder authenticatedBuilder, ProfileListener profileListener) {
        super(context, factoryLayoutId, isCancelable);
        this.profileListener = profileListener;
        this.authenticatedBuilder = authenticatedBuilder;
        this.showAlert = false;
    }

    public ChangePasswordDialog(Context context, int factoryLayoutId,
                                boolean isCancelable,boolean showAlert,
                                BaseRequest.Builder authenticatedBuilder, ProfileListener profileListener) {
        super(context, factoryLayoutId, isCancelable);
        this.profileListener = profileListener;
        this.authenticatedBuilder = authenticatedBuilder;
        this.showAlert = showAlert;
    }

    @Override
    protected void setData() {
        super.setData();
        titleTextView.setText(context.getString(R.string.change_mobile_bank_password));
        currentPasswordEditText.setVisibility(View.GONE);
        currentPasswordVisibilityImageButton.setVisibility(View.GONE);
        currentPasswordTextView.setVisibility(View.GONE);
        // The password variation has to be combined with the text class for masking to apply. The
        // toggles switch between this pair and plain text.
        currentPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPasswordConfirmEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // The light typeface is set after the input type because a password input type can swap in
        // a different font.
        currentPasswordEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
        newPasswordEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
        newPasswordConfirmEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));

        alertTextView.setVisibility(showAlert?View.VISIBLE:View.GONE);
    }

    @Override
    protected void registerWidgets() {
        titleTextView = (CustomTextView) findViewById(R.id.change_pin_title_text_view);
        currentPasswordTextView = (CustomTextView) findViewById(R.id.current_password_text_view);
        alertTextView = (CustomTextView) findViewById(R.id.change_password_alert_text_view);
        currentPasswordEditText = (CustomEditText) findViewById(R.id.current_password_edit_text);
        newPasswordEditText = (CustomEditText) findViewById(R.id.new_password_edit_text);
        newPasswordConfirmEditText = (CustomEditText) findViewById(R.id.new_password_confirm_edit_text);
        currentPasswordVisibilityImageButton = (ImageButton) findViewById(R.id.dialog_password_image_button);
        newPasswordVisibilityImageButton = (ImageButton) findViewById(R.id.dialog_new_password_image_button);
        newPasswordConfirmVisibilityImageButton = (ImageButton) findViewById(R.id.dialog_new_password_confirm_image_button);
        commitButton = (CustomButton) findViewById(R.id.change_pin_commit_button);
    }

    @Override
    protected void setListeners() {
        currentPasswordVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and the input type both follow the flipped flag. The light font is
                // reapplied because changing the input type can replace it.
                currentPinVisible = !currentPinVisible;
                currentPasswordVisibilityImageButton.setImageResource(currentPinVisible ? R.drawable.visible_password : R.drawable.invisible_password);
                currentPasswordEditText.setInputType(currentPinVisible ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                currentPasswordEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));

            }
        });
        newPasswordVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPinVisible = (!newPinVisible);
                newPasswordVisibilityImageButton.setImageResource(newPinVisible ? R.drawable.visible_password : R.drawable.invisible_password);
                newPasswordEditText.setInputType(newPinVisible ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                newPasswordEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });
        newPasswordConfirmVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPinConfirmVisible = (!newPinConfirmVisible);
                newPasswordConfirmVisibilityImageButton.setImageResource(newPinConfirmVisible ? R.drawable.visible_password : R.drawable.invisible_password);
                newPasswordConfirmEditText.setInputType(newPinConfirmVisible ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                newPasswordConfirmEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });
        newPasswordConfirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done on the keyboard submits just like the commit button. Returning true
                // consumes the action; any other action returns false and keeps its default
                // handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    applyPassword();
                    return true;
                }
                return false;
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPassword();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which focuses the failing field
     * and sets its error: new-password length, then confirm length, then equality. The bounds come
     * from integer resources, are inclusive, and are measured before trimming. For example, with a
     * minimum of 6 and a maximum of 12, "12345" fails the first check on the new field. "123456"
     * in new and "123457" in confirm pass both length checks and fail on the mismatch.
     */
    private void applyPassword() {
        if ((newPasswordEditText.getText().length() >= context.getResources().getInteger(R.integer.mobile_bank_password_min))
                && (newPasswordEditText.getText().length() <= context.getResources().getInteger(R.integer.mobile_bank_password_max))) {
            if ((newPasswordConfirmEditText.getText().length() >= context.getResources().getInteger(R.integer.mobile_bank_password_min))
                    && (newPasswordConfirmEditText.getText().length() <= context.getResources().getInteger(R.integer.mobile_bank_password_max))) {
                if (!newPasswordEditText.getText().toString().equals(newPasswordConfirmEditText.getText().toString())) {
                    newPasswordEditText.requestFocus();
                    newPasswordEditText.setError(context.getString(R.string.pin_not_match_error));
                } else {
                    // The dialog is dismissed before the listener is called; the field texts are
                    // still read after the dismiss.
                    dismiss();

                    // When this boolean resource is true, both values go through
                    // StringUtil.convertToEnglishNumbers after trimming; otherwise they are only
                    // trimmed. The current value is read from the field that setData hides.
                    if (context.getResources().getBoolean(R.bool.convert_all_input_numbers_to_english_numbers)) {
                        profileListener.onMobileBankPasswordChanged(authenticatedBuilder, StringUtil.convertToEnglishNumbers(currentPasswordEditText.getText().toString().trim()), StringUtil.convertToEnglishNumbers(newPasswordEditText.getText().toString().trim()));
                    } else {
                        profileListener.onMobileBankPasswordChanged(authenticatedBuilder, currentPasswordEditText.getText().toString().trim(), newPasswordEditText.getText().toString().trim());
                    }

                }
            } else {
                newPasswordConfirmEditText.requestFocus();
                // The error text is built from the count-error string, the minimum, a fixed
                // joining word, the maximum and a fixed suffix, so the bounds shown are the ones
                // just checked.
                newPasswordConfirmEditText.setError(context.getString(R.string.password_count_error) + String.valueOf(context.getResources().getInteger(R.integer.mobile_bank_password_min)) + " و " + String.valueOf(context.getResources().getInteger(R.integer.mobile_bank_password_max)) + " حرف باشد");

            }
        } else {
            newPasswordEditText.requestFocus();
            newPasswordEditText.setError(context.getString(R.string.password_count_error) + String.valueOf(context.getResources().getInteger(R.integer.mobile_bank_password_min)) + " و " + String.valueOf(context.getResources().getInteger(R.integer.mobile_bank_password_max)) + " حرف باشد");
        }
    }
}
