/*
 * Lets the user set or change the app's numeric password in a bottom sheet. setData reads the
 * stored hash through PasswordUtil; when one exists, the current-password row is shown and the
 * typed value must hash to it. Three eye buttons each flip one field between masked and plain
 * numeric input. Pressing Done on the confirm field or tapping the commit button runs the same
 * validation, which flags only the first failing field. A valid entry goes to the SettingListener
 * as plain text, while cancel and dismiss both report a cancelled change.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.util.PasswordUtil;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.interfaces.SettingListener;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;

public class AppPasswordDialog extends CustomBottomSheetDialog {

    private SettingListener settingListener;

    private CustomEditText currentPasswordEditText;
    private CustomEditText newPasswordEditText;
    private CustomEditText confirmNewPasswordEditText;
    private ImageButton currentPasswordVisibilityImageButton;
    private ImageButton newPasswordVisibilityImageButton;
    private ImageButton confirmNewPasswordVisibilityImageButton;
    private View currentPasswordContainer;
    private Button commitButton;

    /**
     * Holds the stored hash, never the typed password; changePassword compares it against the MD5
     * of the user's input.
     */
    private String currentPassword;
    /**
     * True only when a hash is stored. When false, the current-password row is hidden and every
     * check on that field is skipped.
     */
    private boolean currentPasswordNeeded;

    /**
     * Each flag flips on a tap of its eye button. False selects the masked numeric input type.
     */
    private boolean currentPasswordVisible;
    private boolean newPasswordVisible;
    private boolean ConfirmNewPasswordVisible;

    public AppPasswordDialog(Context context, int layoutId, boolean cancelable, SettingListener settingListener) {
        super(context, layoutId, cancelable);
        this.settingListener = settingListener;
    }

    @Override
    protected void registerWidgets() {
        currentPasswordEditText = (CustomEditText) mainView.findViewById(R.id.current_password_edit_text);
        newPasswordEditText = (CustomEditText) mainView.findViewById(R.id.new_password_edit_text);
        confirmNewPasswordEditText = (CustomEditText) mainView.findViewById(R.id.confirm_new_password_edit_text);
        currentPasswordVisibilityImageButton = (ImageButton) mainView.findViewById(R.id.current_password_image_button);
        newPasswordVisibilityImageButton = (ImageButton) mainView.findViewById(R.id.new_password_image_button);
        confirmNewPasswordVisibilityImageButton = (ImageButton) mainView.findViewById(R.id.confirm_new_password_image_button);
        currentPasswordContainer = mainView.findViewById(R.id.current_password_container);
        commitButton = (CustomButton) mainView.findViewById(R.id.commit_button);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        currentPasswordVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPasswordVisible = !currentPasswordVisible;
                currentPasswordVisibilityImageButton.setImageResource(currentPasswordVisible
                        ? R.drawable.visible_password : R.drawable.invisible_password);
                // Both states keep TYPE_CLASS_NUMBER so the keypad stays numeric. Only the
                // password variation is dropped to reveal the digits.
                currentPasswordEditText.setInputType(currentPasswordVisible ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                // Changing the input type can change the field's font, so the light typeface is
                // applied again after every switch.
                currentPasswordEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });

        newPasswordVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordVisible = !newPasswordVisible;
                newPasswordVisibilityImageButton.setImageResource(newPasswordVisible
                        ? R.drawable.visible_password : R.drawable.invisible_password);
                newPasswordEditText.setInputType(newPasswordVisible ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                newPasswordEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });

        confirmNewPasswordVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmNewPasswordVisible = !ConfirmNewPasswordVisible;
                confirmNewPasswordVisibilityImageButton.setImageResource(ConfirmNewPasswordVisible
                        ? R.drawable.visible_password : R.drawable.invisible_password);
                confirmNewPasswordEditText.setInputType(ConfirmNewPasswordVisible ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                confirmNewPasswordEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });

        confirmNewPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action submits and is consumed. Any other action returns false and
                // keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changePassword();
                    handled = true;
                }
                return handled;

            }
        });


        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    protected void setData() {
        super.setData();
        // getStoredHash must not return null here, since isEmpty is called on the result. An empty
        // string means no password has been set yet.
        currentPassword = PasswordUtil.getInstance().getStoredHash();
        currentPasswordNeeded = !currentPassword.isEmpty();
        currentPasswordContainer.setVisibility(currentPasswordNeeded ? View.VISIBLE : View.GONE);
    }

    /**
     * The checks run top to bottom, and only the first failure sets an error and moves focus.
     * Later fields are not checked until earlier ones pass.
     */
    private void changePassword() {
        String inputCurrentPassword = currentPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String confirmPassword = confirmNewPasswordEditText.getText().toString();
        // This check runs before the emptiness checks. With a hash stored, an empty or wrong entry
        // such as "1234" is hashed with StringUtil.encryptByMD5, and any mismatch lands here.
        if (currentPasswordNeeded && !currentPassword.equals(StringUtil.encryptByMD5(inputCurrentPassword))) {
            currentPasswordEditText.requestFocus();
            currentPasswordEditText.setError(context.getString(R.string.current_pas_error));
        } else if (newPassword.isEmpty()) {
            newPasswordEditText.requestFocus();
            newPasswordEditText.setError(context.getString(R.string.empty_error));
        } else if (confirmPassword.isEmpty()) {
            confirmNewPasswordEditText.requestFocus();
            confirmNewPasswordEditText.setError(context.getString(R.string.empty_error));
        } else if (newPassword.isEmpty()) {
            newPasswordEditText.requestFocus();
            newPasswordEditText.setError(context.getString(R.string.empty_error));
        } else if (confirmPassword.isEmpty()) {
            confirmNewPasswordEditText.requestFocus();
            confirmNewPasswordEditText.setError(context.getString(R.string.empty_error));

        } else if (currentPasswordNeeded && inputCurrentPassword.length() < 4) {
            currentPasswordEditText.requestFocus();
            currentPasswordEditText.setError(StringUtil.getDigitCountError(4));
        } else if (newPassword.length() < 4) {
            newPasswordEditText.requestFocus();
            newPasswordEditText.setError(StringUtil.getDigitCountError(4));
        } else if (confirmPassword.length() < 4) {
            confirmNewPasswordEditText.requestFocus();
            confirmNewPasswordEditText.setError(StringUtil.getDigitCountError(4));
        } else if (!newPassword.equals(confirmPassword)) {
            newPasswordEditText.requestFocus();
            newPasswordEditText.setError(context.getString(R.string.pin_not_match_error));
        } else {
            // The listener receives the plain new password and is responsible for storing it. The
            // sheet is dismissed only after that call returns.
            settingListener.onAppPasswordChanged(newPassword);
            dismiss();
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // A cancel and a dismiss both report onAppPasswordChangeCancel to the listener.
        settingListener.onAppPasswordChangeCancel();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        settingListener.onAppPasswordChangeCancel();
    }
}
