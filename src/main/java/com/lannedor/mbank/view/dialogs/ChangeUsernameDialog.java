/*
 * Bottom-sheet form for changing the username, built on the same layout ids as the password
 * dialog. setData relabels the title and field captions for usernames, hides the alert line and
 * masks all three entries. Each entry has its own reveal toggle. The commit button or keyboard
 * Done runs applyUsername, which checks lengths and the match, then hands the current and new
 * names, with the authenticated request builder, to a ProfileListener. registerWidgets has to run
 * before setData and setListeners, which use the views it binds.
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
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;

public class ChangeUsernameDialog extends CustomBottomSheetDialog {
    private CustomTextView titleTextView;
    private CustomEditText currentUsernameEditText;
    private CustomEditText newUsernameEditText;
    private CustomEditText newUsernameConfirmEditText;
    private CustomTextView currentUsernameTextView;
    private CustomTextView newUsernameTextView;
    private CustomTextView confirmNewUsernameTextView;
    private CustomTextView changeUsernameAlertTextView;
    private CustomButton commitButton;
    private ImageButton currentUsernameVisibilityImageButton;
    private ImageButton newUsernameVisibilityImageButton;
    private ImageButton newUsernameConfirmVisibilityImageButton;
    private ProfileListener profileListener;
    /**
     * One reveal flag per field, all starting masked; each toggle flips only its own flag.
     */
    private boolean currentPinVisible = false;
    private boolean newPinVisible = false;
    private boolean newPinConfirmVisible = false;
    private BaseRequest.Builder authenticatedBuilder;

    public ChangeUsernameDialog(Context context, int factoryLayoutId, boolean isCancelable, BaseRequest.Builder authenticatedBuilder, ProfileListener profileListener) {
        super(context, factoryLayoutId, isCancelable);
        this.profileListener = profileListener;
        this.authenticatedBuilder = authenticatedBuilder;
    }

    @Override
    protected void setData() {
        super.setData();
        titleTextView.setText(context.getString(R.string.change_username));
        currentUsernameTextView.setText(context.getString(R.string.current_username));
        newUsernameTextView.setText(context.getString(R.string.new_username));
        confirmNewUsernameTextView.setText(context.getString(R.string.confirm_new_username));
        // Unlike the password dialog, the alert line is always hidden here.
        changeUsernameAlertTextView.setVisibility(View.GONE);
        // All three entries, including the current username, start masked as passwords.
        currentUsernameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newUsernameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newUsernameConfirmEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        currentUsernameEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
        newUsernameEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
        newUsernameConfirmEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
    }

    @Override
    protected void registerWidgets() {
        titleTextView = (CustomTextView) findViewById(R.id.change_pin_title_text_view);
        // Captions and fields are looked up by the password layout's ids. The layout passed in
        // must define every one of them, or these fields stay null and setData fails on them.
        currentUsernameTextView = (CustomTextView) findViewById(R.id.current_password_text_view);
        newUsernameTextView = (CustomTextView) findViewById(R.id.new_password_text_view);
        confirmNewUsernameTextView = (CustomTextView) findViewById(R.id.confirm_new_password_text_view);
        changeUsernameAlertTextView = (CustomTextView) findViewById(R.id.change_password_alert_text_view);
        currentUsernameEditText = (CustomEditText) findViewById(R.id.current_password_edit_text);
        newUsernameEditText = (CustomEditText) findViewById(R.id.new_password_edit_text);
        newUsernameConfirmEditText = (CustomEditText) findViewById(R.id.new_password_confirm_edit_text);
        currentUsernameVisibilityImageButton = (ImageButton) findViewById(R.id.dialog_password_image_button);
        newUsernameVisibilityImageButton = (ImageButton) findViewById(R.id.dialog_new_password_image_button);
        newUsernameConfirmVisibilityImageButton = (ImageButton) findViewById(R.id.dialog_new_password_confirm_image_button);
        commitButton = (CustomButton) findViewById(R.id.change_pin_commit_button);
    }

    @Override
    protected void setListeners() {
        currentUsernameVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as in the password dialog: the flag flips, the icon and input type
                // follow it, and the light font is reapplied because changing the input type can
                // replace it.
                currentPinVisible = (!currentPinVisible);
                currentUsernameVisibilityImageButton.setImageResource(currentPinVisible ? R.drawable.visible_password : R.drawable.invisible_password);
                currentUsernameEditText.setInputType(currentPinVisible ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                currentUsernameEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));

            }
        });
        newUsernameVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPinVisible = (!newPinVisible);
                newUsernameVisibilityImageButton.setImageResource(newPinVisible ? R.drawable.visible_password : R.drawable.invisible_password);
                newUsernameEditText.setInputType(newPinVisible ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                newUsernameEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });
        newUsernameConfirmVisibilityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPinConfirmVisible = (!newPinConfirmVisible);
                newUsernameConfirmVisibilityImageButton.setImageResource(newPinConfirmVisible ? R.drawable.visible_password : R.drawable.invisible_password);
                newUsernameConfirmEditText.setInputType(newPinConfirmVisible ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                newUsernameConfirmEditText.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
            }
        });
        newUsernameConfirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done submits. Returning true consumes the action; other actions return false and
                // keep their default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    applyUsername();
                    return true;
                }
                return false;
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyUsername();
            }
        });
    }

    /**
     * Checks run in order: current length, new length, confirm length, then equality. Each length
     * bound is fixed at 5 to 32 characters inclusive and counted before trimming. The first
     * failure focuses that field and sets username_count_error on it. For example, "abcd" in the
     * current field fails at once with 4 characters, even if the others are valid. "alice1" in new
     * and "alice2" in confirm pass all length checks and fail on the match.
     */
    private void applyUsername() {
        if ((currentUsernameEditText.getText().length() >= 5) && (currentUsernameEditText.getText().length() <= 32)) {
            if ((newUsernameEditText.getText().length() >= 5) && (newUsernameEditText.getText().length() <= 32)) {
                if ((newUsernameConfirmEditText.getText().length() >= 5) && (newUsernameConfirmEditText.getText().length() <= 32)) {
                    if (!newUsernameEditText.getText().toString().equals(newUsernameConfirmEditText.getText().toString())) {
                        newUsernameEditText.requestFocus();
                        newUsernameEditText.setError(context.getString(R.string.username_not_match_error));
                    } else {
                        // The dialog is dismissed before the callback. Values are trimmed but not
                        // digit-converted, unlike the password flow, so surrounding spaces count
                        // toward the length check but are dropped from the values sent.
                        dismiss();
                        profileListener.onUsernameChanged(authenticatedBuilder, currentUsernameEditText.getText().toString().trim(), newUsernameEditText.getText().toString().trim());
                    }
                } else {
                    newUsernameConfirmEditText.requestFocus();
                    newUsernameConfirmEditText.setError(context.getString(R.string.username_count_error));
                }
            } else {
                newUsernameEditText.requestFocus();
                newUsernameEditText.setError(context.getString(R.string.username_count_error));
            }
        } else {
            currentUsernameEditText.requestFocus();
            currentUsernameEditText.setError(context.getString(R.string.username_count_error));
        }
    }
}
