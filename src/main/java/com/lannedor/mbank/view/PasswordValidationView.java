/*
 * Payment password block that holds a password field, an optional CVV2 field and ticket field, a
 * title, an icon, a description and a toggle between numeric and text keyboards. init inflates the
 * layout, binds the views with the CVV2 and ticket parts hidden, installs listeners and restores
 * the last keyboard choice from PreferenceStore. Callers then show parts, set hints and errors,
 * and read values through the getters and validity checks. Each password change is checked after a
 * 200 ms pause for Arabic-script or Hebrew characters; a match clears the field, vibrates and
 * opens a warning dialog whose button calls the QaListener.
 */
package com.lannedor.mbank.view;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import io.reactivex.functions.Consumer;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.sina.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.KeyboardUtils;
import unnamed.MoneyFormatter;
import unnamed.PreferenceStore;
import unnamed.QaListener;
import unnamed.SupportDialog;

public class PasswordValidationView extends LinearLayout {
    public TextView descView;
    public View ticketContainer;
    public AppCompatCheckBox keyboardModeCheckBox;
    public ImageView iconView;
    public EditText passwordEditText, ticketEditText, cvv2EditText;
    public TextView titleView;
    public TextInputLayout passwordLayout;
    public TextInputLayout cvv2Layout;
    public TextInputLayout ticketLayout;
    public Context context;
    /**
     * When false, checkPersianInput skips its check and leaves the background as it is.
     */
    public boolean detectPersian = true;
    /**
     * Read by showPersianWarning each time a warning opens.
     */
    public boolean qaButtonVisible = true;
    public QaListener qaListener;
    public View ticketOtpHelp;

    public PasswordValidationView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PasswordValidationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public boolean isCvv2Invalid() {
        // With a saved CVV2 the field is not used, so it never counts as invalid; otherwise fewer
        // than 3 characters is invalid.
        if (context.getResources().getBoolean(R.bool.isSavedCvv2)) {
            return false;
        }
        return cvv2EditText.getText().length() < 3;
    }

    public boolean isPasswordTooShort(int passwordMinLength) {
        return passwordEditText.getText().length() < passwordMinLength;
    }

    public boolean isTicketInvalid() {
        return MoneyFormatter.isEmpty(ticketEditText.getText().toString());
    }

    public void showTicket(String ticketLabel) {
        // An empty label leaves the ticket part hidden, as bindViews left it.
        if (!TextUtils.isEmpty(ticketLabel)) {
            ticketContainer.setVisibility(View.VISIBLE);
            ticketLayout.setHint(ticketLabel);
        }
    }

    public String getCvv2Str() {
        // CVV2 is returned only when the password is filled; with an empty password this gives ""
        // even if a CVV2 was typed.
        if (isPasswordFilled())
            return cvv2EditText.getText().toString();
        else
            return "";
    }

    public EditText getPasswordEt() {
        return passwordEditText;
    }

    public TextInputLayout getPasswordLayout() {
        return passwordLayout;
    }

    public String getPasswordStr() {
        if (isPasswordFilled())
            return passwordEditText.getText().toString();
        else
            return "";
    }

    public EditText getTicket() {
        return ticketEditText;
    }

    public View getTicketLayout() {
        return ticketContainer;
    }

    public String getTicketStr() {
        return ticketEditText.getText().toString();
    }

    public void init() {
        inflate(context, R.layout.payment_password_layout, this);

        // In layout preview the layout is inflated, but no views are bound and no preferences are
        // read.
        if (isInEditMode())
            return;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);

        bindViews();
        addListeners();

        // Restores the keyboard mode the user last picked through the checkbox.
        setKeyboardMode(PreferenceStore.isLastKeyboardMode());
    }

    public boolean isPasswordFilled() {
        return !MoneyFormatter.isEmpty(passwordEditText.getText().toString());
    }

    public void hideDetails(String imei) {
        // A non-empty imei hides only the header parts and R.id.constraintLayout and keeps the
        // inputs; an empty or null one hides the whole view.
        if (!TextUtils.isEmpty(imei)) {

            descView.setVisibility(GONE);
            iconView.setVisibility(GONE);
            titleView.setVisibility(GONE);
            findViewById(R.id.constraintLayout).setVisibility(GONE);

        } else {
            setVisibility(GONE);
        }
    }

    public void applyModeState(boolean isPhoneLinkMode, String androidIcon, String cardIcon) {
        try {
            // Card mode forces the numeric keyboard without touching the stored preference, hides
            // the toggle and asks for CVV2. Phone-link mode restores the stored keyboard and hides
            // CVV2. Any exception is printed, and the view stays as far as it got.
            if (!isPhoneLinkMode) {
                keyboardModeCheckBox.setVisibility(GONE);
                iconView.setImageResource(R.drawable.ic_credit_card_black_24dp);
                titleView.setText(cardIcon);
                setKeyboardMode(true);
                setVisibilityCvv2(VISIBLE);
            } else {
                setKeyboardMode(PreferenceStore.isLastKeyboardMode());
                keyboardModeCheckBox.setVisibility(VISIBLE);
                iconView.setImageResource(R.drawable.ic_phonelink_lock_black_24dp);
                titleView.setText(androidIcon);
                setVisibilityCvv2(GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void bindViews() {
        titleView = findViewById(R.id.paymentFragment_passwordTitle);
        descView = findViewById(R.id.tv_desc_passwordLayout);
        iconView = findViewById(R.id.paymentFragment_passwordIcon);
        keyboardModeCheckBox = findViewById(R.id.paymentFragment_swapKeyboardModeChkbx);
        CustomTextView cardOtpGenerate = findViewById(R.id.card_otp_generate);
        CustomTextView cardOtpHelp = findViewById(R.id.tv_card_otp_help);
        passwordEditText = findViewById(R.id.fragment_payment_confirmation_password);
        passwordLayout = findViewById(R.id.password_text_input_layout);
        ticketEditText = findViewById(R.id.fragment_payment_confirmation_ticket);
        ticketLayout= findViewById(R.id.ticket_text_input_layout);
        ticketOtpHelp = findViewById(R.id.tv_ticket_otp_help);
        // Ticket help, the ticket part and CVV2 start hidden; setTicketOtpHelpVisible, showTicket
        // and setVisibilityCvv2 reveal them.
        ticketOtpHelp.setVisibility(GONE);
        ticketContainer = findViewById(R.id.constraintLayout_ticket);
        ticketContainer.setVisibility(GONE);
        cvv2Layout = findViewById(R.id.cvv2_inputLayout);
        cvv2EditText = findViewById(R.id.cvv2_EditText_PasswordLayout);
        cvv2Layout.setVisibility(GONE);
    }

    public final void addListeners() {
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the layout error as soon as the field has text again, so a shown error
                // lasts only until the user types.
                if ((!MoneyFormatter.isEmpty(s.toString())) && passwordLayout.getError() != null) {
                    passwordLayout.setError(null);
                }
            }
        });
        cvv2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ((!MoneyFormatter.isEmpty(s.toString())) && cvv2Layout.getError() != null) {
                    cvv2Layout.setError(null);
                }
            }
        });
        // Checks the password only after typing pauses for 200 ms; debounce emits on a background
        // scheduler, so results are moved to the main thread before any view changes.
        RxTextView.afterTextChangeEvents(passwordEditText)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(textValidator(passwordEditText));

        keyboardModeCheckBox.setOnClickListener(this::onKeyboardToggle);
    }

    public final Consumer<? super TextViewAfterTextChangeEvent> textValidator(EditText editText) {
        return e -> checkPersianInput(editText, e);
    }

    private void checkPersianInput(EditText editText, TextViewAfterTextChangeEvent event) throws Exception {
        if (detectPersian) {
            // Matches one character from the Arabic, Arabic Supplement, Hebrew or Arabic
            // Presentation Forms-B Unicode blocks.
            Pattern pattern = Pattern.compile("[\u0600-\u06ff\u0750-\u077f\u0590-\u05ff\ufe70-\ufeff]");
            Matcher matcher = pattern.matcher(event.editable());

            // On a match the field is marked, the device vibrates for 100 ms, the warning shows
            // and the text is cleared. Clearing fires another change event, which after the pause
            // finds no match and resets the background.
            if (matcher.find()) {
                editText.setBackgroundResource(R.drawable.edit_text_selected_err);
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                // VibrationEffect exists from API 26; older devices use the plain duration call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(100);
                }

                showPersianWarning(editText);

                editText.requestFocus();

                KeyboardUtils.hideKeyboard(context, editText);
                editText.setText("");

            } else {
                // Resource 0 removes the background entirely.
                editText.setBackgroundResource(0);
            }
        }
    }

    public void setEnableDetectPersian(boolean detect) {
        detectPersian = detect;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the password field changes; super is not called, so the layout's own enabled state
        // and the other fields stay as they were.
        passwordEditText.setEnabled(enabled);
    }

    public void setEnabledCvv2(boolean enabled) {
        cvv2EditText.setEnabled(enabled);
    }

    public void setError(String error) {
        passwordEditText.requestFocus();
        passwordLayout.setError(error);
    }

    public void setErrorCvv2(String error) {
        cvv2EditText.requestFocus();
        cvv2Layout.setError(error);
    }

    public void setFilters(InputFilter[] inputFilters) {
        passwordEditText.setFilters(inputFilters);
    }

    public void setHint(String hint) {
        passwordEditText.setHint(hint);
    }

    public void setHintCvv2(String hint) {
        cvv2EditText.setHint(hint);
    }

    public void setIconVisibilty(boolean show) {
        iconView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setKeyboardMode(boolean isSecondary) {
        if (isSecondary) {
            // true gives a numeric password keyboard and a checked box; false gives a text
            // password keyboard and an unchecked box.
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            keyboardModeCheckBox.setChecked(true);
        } else {
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            keyboardModeCheckBox.setChecked(false);
        }

        // Changing the input type can move the cursor and reset the font, so the cursor goes back
        // to the end and the app font is set again on the password and ticket fields.
        passwordEditText.setSelection(passwordEditText.getText().length());

        setTypeface(MBankApplication.getTypeface(FontType.NORMAL));
    }

    public void setListenerQa(QaListener qaListener) {
        this.qaListener = qaListener;
    }

    public void setMaxLength(int passwordMaxLength) {
        InputFilter[] filters = new InputFilter[1];
        // Replaces all filters on the password field, dropping any set earlier through setFilters.
        filters[0] = new InputFilter.LengthFilter(passwordMaxLength);
        passwordEditText.setFilters(filters);
    }

    public void setPasswordDesc(String desc) {
        descView.setText(desc);
    }

    public void setPasswordTitle(String title) {
        titleView.setText(title);
    }

    public void setText(String password) {
        passwordEditText.setText(password);
    }

    public void setTextTicket(String ticket) {
        ticketEditText.setText(ticket);
    }

    public void setText_Cvv2(String cvv2) {
        // With a saved CVV2 the value is ignored.
        if (!context.getResources().getBoolean(R.bool.isSavedCvv2))
            cvv2EditText.setText(cvv2);
    }

    public void setTicketError(String error) {
        ticketEditText.requestFocus();
        ticketLayout.setError(error);
    }

    public void setTicketHint(String hint) {
        ticketLayout.setHint(hint);
    }

    public void setTypeface(Typeface typeface) {
        passwordEditText.setTypeface(typeface);
        ticketEditText.setTypeface(typeface);
    }

    public void setVisibilityCvv2(int show) {
        // A saved CVV2 keeps the field hidden whatever visibility is asked for.
        if (context.getResources().getBoolean(R.bool.isSavedCvv2)) {
            cvv2Layout.setVisibility(GONE);
        } else {
            cvv2Layout.setVisibility(show);
        }
    }

    public void setVisibilityQaBtn(boolean visibility) {
        // Affects only warnings opened after this call.
        qaButtonVisible = visibility;
    }

    public void setTicketOtpHelpVisible(Boolean visible) {
        if (visible)
            ticketOtpHelp.setVisibility(VISIBLE);
        else
            ticketOtpHelp.setVisibility(GONE);
    }

    public void showPasswordSection(boolean show, String phoneLinkString) {
        if (show) {
            findViewById(R.id.constraintLayout).setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.ic_phonelink_lock_black_24dp);
            titleView.setText(phoneLinkString);
            titleView.setVisibility(VISIBLE);
            passwordLayout.setVisibility(VISIBLE);
            passwordEditText.setVisibility(VISIBLE);
        } else {
            passwordLayout.setVisibility(GONE);
            titleView.setVisibility(GONE);
            iconView.setVisibility(GONE);
            passwordEditText.setVisibility(GONE);
        }
    }

    private void onKeyboardToggle(View view) {
        // The checkbox has already toggled when the click arrives, so its new state is applied and
        // stored for the next init or phone-link mode.
        setKeyboardMode(keyboardModeCheckBox.isChecked());
        PreferenceStore.setLastKeyboardMode(keyboardModeCheckBox.isChecked());
    }

    private void onWarningConfirm(SupportDialog dialog, View v) {
        // The dialog is dismissed before the listener is notified, so the listener runs with the
        // dialog gone.
        dialog.dismiss();
        if (qaListener != null) {
            qaListener.onQaClick();
        }
    }

    public final void showPersianWarning(View anchorView) {
        View warningLayout = LayoutInflater.from(context).inflate(R.layout.qa_persian_lang_warning, null);
        CustomTextView warningMsg = warningLayout.findViewById(R.id.msg_text_view);
        CustomTextView confirmBtn = warningLayout.findViewById(R.id.button);
        confirmBtn.setVisibility(qaButtonVisible ? VISIBLE : GONE);
        // Without the button, the message text is replaced by the
        // do_not_enter_numbers_or_letters_in_Persian string, since there is nothing to act on.
        if (!qaButtonVisible) {
            warningMsg.setText(context.getString(R.string.do_not_enter_numbers_or_letters_in_Persian));
        }
        SupportDialog supportDialog = new SupportDialog(context, warningLayout);

        confirmBtn.setOnClickListener(v -> onWarningConfirm(supportDialog, v));

        // The dialog is shown relative to the field that held the Persian input.
        supportDialog.show(anchorView);
    }
    /**
     * Shows the typed password in plain text, or hides it again.
     */
    public void togglePasswordVisibility() {
        // A password transformation is swapped for none, which shows plain text; any other state,
        // including none, gets the password transformation.
        passwordEditText.setTransformationMethod(passwordEditText.getTransformationMethod() instanceof PasswordTransformationMethod
                ? null : PasswordTransformationMethod.getInstance());
    }

    public void resetPasswordLayout(){
        // Turns off the error area, which also removes any error being shown.
        passwordLayout.setErrorEnabled(false);
    }
}
