/*
 * Collects a PIN in a bottom sheet and passes it to a PasswordDialogListener once it is between 5
 * and 12 characters long. Both the keyboard Done action and the commit button go through applyPin.
 * It either flags the field with an error or reports the text and dismisses. Cancelling or
 * dismissing the sheet reports onDialogCanceled.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.interfaces.PasswordDialogListener;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;

public class EnterPasswordBottomDialog extends CustomBottomSheetDialog {

    private PasswordDialogListener passwordDialogListener;
    private CustomButton commitButton;
    private CustomEditText pinEditText;
    private CustomTextView pinTextView;
    private CustomTextView warningTextView;

    public EnterPasswordBottomDialog(Context context, int layoutId, boolean cancelable, PasswordDialogListener passwordDialogListener) {
        super(context, layoutId, cancelable);
        this.passwordDialogListener = passwordDialogListener;
        // Called explicitly after the super constructor; it dereferences pinEditText, so it relies
        // on registerWidgets having already run by then.
        setData();
    }

    @Override
    protected void registerWidgets() {
        warningTextView = findViewById(R.id.warning_text_view);
        pinTextView = findViewById(R.id.pin_title_text_view);
        pinEditText = findViewById(R.id.pin_edit_text);
        commitButton = findViewById(R.id.pin_input_button);
    }

    @Override
    protected void setData() {
        pinEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        pinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; returning false for other actions leaves them
                // to the default editor handling.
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

    private void applyPin() {
        // Inclusive range 5 to 12: a 4-character entry gets the error and keeps focus, 5 or 12
        // characters pass, and 13 fail.
        if (pinEditText.getText().length() < 5 || pinEditText.getText().length() > 12) {
            pinEditText.requestFocus();
            pinEditText.setError(context.getString(R.string.password_length_error));
        } else {
            if (passwordDialogListener != null)
                passwordDialogListener.onOkButtonClicked(pinEditText.getText().toString());
            dismiss();
        }
    }

    /**
     * The cancel path reports onDialogCanceled after the base cancel handling has run.
     */
    @Override
    protected void onCancel() {
        super.onCancel();
        passwordDialogListener.onDialogCanceled();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        passwordDialogListener.onDialogCanceled();
    }
}
