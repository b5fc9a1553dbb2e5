/*
 * A bottom-sheet login form with username, password, a show/hide password toggle, and login and
 * cancel buttons. Login runs from the button or the keyboard's Done action. Both paths go through
 * login(), which trims and validates both fields before passing them to the RegisterViewListener.
 * The optional DialogListener hears about dismissal. The RegisterViewListener is set separately
 * through setRegisterViewListener.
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
import com.lannedor.mbank.interfaces.RegisterViewListener;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;

import unnamed.DialogListener;

public class RegisterDialog extends CustomBottomSheetDialog {

    private CustomEditText usernameEditText, passwordEditText;
    private ImageButton passwordVisibilityImageButton;
    private CustomButton loginButton, cancelButton;
    /**
     * Starts false, so the field begins in password mode. Each toggle tap flips it.
     */
    private boolean passwordVisible;

    private RegisterViewListener registerViewListener;
    /**
     * Set only by the four-argument constructor, and null otherwise.
     */
    private DialogListener dialogListener;

    public RegisterDialog(Context context, int layoutId, boolean cancelable) {
        super(context, layoutId, cancelable);
    }

    /**
     * RegisterFragment's form: dialogListener hears when the sheet closes.
     */
    public RegisterDialog(Context context, int layoutId, boolean cancelable, DialogListener dialogListener) {
        this(context, layoutId, cancelable);
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onDismiss() {
        // With the three-argument constructor there is no dialogListener, so dismissal is not
        // reported.
        if (dialogListener != null)
            dialogListener.onDismiss();
    }

    @Override
    protected void registerWidgets() {
        usernameEditText = (CustomEditText) findViewById(R.id.username_edit_text);
        passwordEditText = (CustomEditText) findViewById(R.id.password_edit_text);
        passwordVisibilityImageButton = (ImageButton) findViewById(R.id.current_password_image_button);
        loginButton = (CustomButton) findViewById(R.id.login_button);
        cancelButton = (CustomButton) findViewById(R.id.cancel_button);
    }

    @Override
    protected void setListeners() {
        passwordVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordVisible = !passwordVisible;
                passwordVisibilityImageButton.setImageResource(passwordVisible ? R.drawable.visible_password : R.drawable.invisible_password);
                // When visible the field becomes plain text, and when hidden it is masked again.
                // The password variation makes TextView switch to a monospace typeface, so the
                // app's light font is reapplied right after each change.
                passwordEditText.setInputType(!passwordVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
                passwordEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_DONE triggers login and returns true to consume the event. Other
                // editor actions return false and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike login(), this calls registerViewListener without a null check, so
                // setRegisterViewListener must be called before cancel can be tapped.
                registerViewListener.onCancel();
            }
        });
    }

    /**
     * Checks the fields in order and flags only the first empty one. For example, a username of "
     * " trims to empty, so the username field gets focus and the error and the password is not
     * checked. When both fields are filled, the trimmed values go to onLoginClicked, or nothing
     * happens if no listener is set.
     */
    private void login() {
        String username = usernameEditText.getText().toString().trim();
        // Spaces at either end of the password are removed before it is checked or sent.
        String password = passwordEditText.getText().toString().trim();

        if (username.isEmpty()) {
            usernameEditText.requestFocus();
            usernameEditText.setError(context.getString(R.string.empty_error));
        } else if (password.isEmpty()) {
            passwordEditText.requestFocus();
            passwordEditText.setError(context.getString(R.string.empty_error));
        } else if (registerViewListener != null) {
            registerViewListener.onLoginClicked(username, password);
        }
    }

    public void setRegisterViewListener(RegisterViewListener registerViewListener) {
        this.registerViewListener = registerViewListener;
    }
}
