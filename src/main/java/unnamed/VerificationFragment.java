/*
 * Runs the SMS verification step of sign-up. The user types or receives a five-digit code split
 * across five single-character fields, and the code goes either to a REST activate endpoint or,
 * when the is_asr24_services flag is set, to an SSO Verification client. A Handler-driven
 * countdown starts at 120 seconds and shows a resend link when it ends. Pausing, resuming,
 * submitting and every failure callback stop or repost that countdown, and canResend tracks
 * whether it is scheduled. On success, profile, session and deposit data go into the settings and
 * account managers, and goToNextStep opens password setup or the agreement page, which can lead on
 * to opening a Payboom deposit.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AgreementActivity;
import com.lannedor.mbank.component.SetPasswordActivity;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.Gender;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.UserStatus;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.network.request.ActivateRequest;
import com.lannedor.mbank.network.response.AccountListResponse;
import com.lannedor.mbank.network.response.ActivateResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.PasswordUtil;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.sso.Verification;
import com.lannedor.sso.interfaces.IValidateMobileNumberListener;
import com.veldetor.payboom.core.PBCore;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class VerificationFragment extends BaseFragment {

    /**
     * Seconds left on the resend countdown, shown as mm:ss. It is reset to 120 by startCountdown,
     * and -1 is the stop value that makes countdownRunnable return without rescheduling itself.
     */
    public int counterSeconds = 120;
    /**
     * Created in onViewCreated on the UI thread. Every method that touches it, including onPause,
     * assumes the view has already been created.
     */
    public Handler handler;

    public CustomEditText pinSector1;
    public CustomEditText pinSector2;
    public CustomEditText pinSector3;
    public CustomEditText pinSector4;
    public CustomEditText pinSector5;
    public TextView phoneNumberText;
    public CustomTextView counterText;
    public View phoneNumberEdit;
    public View resendCodeContainer;
    public View counterContainer;
    public CustomButton applyButton;
    /**
     * True when the countdown is not scheduled. onPause and sendActivateRequest set it after
     * removing the callbacks, and it is cleared each time the runnable is posted again. onResume
     * uses it to avoid posting the runnable twice.
     */
    public boolean canResend = true;
    public String phoneNumber;
    public String nationalCode;
    public String verificationCode;
    public InputMethodManager inputMethodManager;
    /**
     * onBackPressed declines the back press while this is true; the only place that sets it is the
     * countdown reaching its end.
     */
    public boolean isBusy = false;
    /**
     * Read from the arguments and passed on unchanged, either as an intent extra or as a bundle
     * flag in goToNextStep.
     */
    public Boolean openDepositRequest;


    @Override
    public void readArguments() {
        super.readArguments();
        // The phone defaults to an empty string and the national code to null. getArguments() must
        // be non-null here.
        phoneNumber = getArguments().getString("phone_number", "");
        nationalCode = getArguments().getString("national_code", null);
        openDepositRequest = getArguments().getBoolean("open_deposit_request", false);
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.bank_name);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the caller; otherwise the whole host activity
        // is closed rather than popping this fragment.
        if (isBusy) {
            return false;
        } else {
            getParentActivity().finish();
            return true;
        }
    }



    /**
     * Runs once per second by reposting itself. Worked example: the first run after onViewCreated
     * sees 120, decrements to 119, and shows 119/60 = 1 and 119%60 = 59 as "01:59".
     */
    public final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (counterSeconds == -1) { // counter was stopped
                return;
            }
            // Checked before the decrement, so the resend link replaces the timer on the run that
            // brings the count to 0. isAdded guards the view access once the fragment is detached.
            if (counterSeconds == 1) {
                if (isAdded()) {
                    isBusy = true;
                    resendCodeContainer.setVisibility(View.VISIBLE);
                    counterContainer.setVisibility(View.GONE);
                }
            }
            counterSeconds--;
            int getMin = counterSeconds / 60;
            int getSec = counterSeconds % 60;
            counterText.setText(String.format("%02d", getMin) + ":" + String.format("%02d", getSec));
            // Scheduling continues until counterSeconds is -1, or until removeCallbacks is called
            // in onPause or sendActivateRequest.
            handler.postDelayed(this, 1000);
        }
    };


    /**
     * Entry point for a code delivered by SMS. It ignores codes that are not all digits or that
     * match what is already typed, so a repeated delivery does not submit twice.
     */
    public void onVerificationCodeReceived(final String code) {
        if (!getEnteredCode().equals(code) && (code.matches("\\d+"))) {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("on_verification_code_received", "send_verification_code", null));
            // fillPinFromCode reads characters 0 to 4, so the code needs at least five digits;
            // extra digits are dropped.
            fillPinFromCode(code);
            submitVerificationCode();
        }
    }

    /**
     * Joins the five fields in order. Each field normally holds one character, so a complete code
     * has length 5; submitVerificationCode rejects anything shorter.
     */
    public final String getEnteredCode() {
        return new StringBuilder(pinSector1.getText().toString())
                .append(pinSector2.getText().toString())
                .append(pinSector3.getText().toString())
                .append(pinSector4.getText().toString())
                .append(pinSector5.getText().toString())
                .toString();
    }

    @Override
    public void findViews() {
        pinSector1 = (CustomEditText) findViewById(R.id.pin_number_sector1);
        pinSector2 = (CustomEditText) findViewById(R.id.pin_number_sector2);
        pinSector3 = (CustomEditText) findViewById(R.id.pin_number_sector3);
        pinSector4 = (CustomEditText) findViewById(R.id.pin_number_sector4);
        pinSector5 = (CustomEditText) findViewById(R.id.pin_number_sector5);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_tv);
        counterText = (CustomTextView) findViewById(R.id.verification_time_counter_text_view);
        applyButton = (CustomButton) findViewById(R.id.apply_verification_code_button);
        counterContainer = findViewById(R.id.container_counter);
        resendCodeContainer = findViewById(R.id.container_resend_code);
        phoneNumberEdit = findViewById(R.id.phone_number_edit);
    }

    private void onKeyExchangeFailed() {
        // Posted to the handler so the error bubble is shown on the fragment's UI thread, whatever
        // thread the key exchange reports failure on.
        handler.post(this::showKeyExchangeError);
    }

    public final void saveRelatedDeposits(List<AccountListResponse.RelatedDeposit> related) {
        // Clearing comes first, so a null or empty list leaves the in-memory account list empty
        // instead of holding deposits from an earlier session.
        AccountManager.getInstance().clearAccounts();
        if (related == null || related.isEmpty()) {
            return;
        }
        for (AccountListResponse.RelatedDeposit relatedDeposit : related) {

            // Each deposit is written to the persistent cache and added to the in-memory
            // AccountManager, so the two stay in step.
            AccountCard accountCard = new AccountCard(relatedDeposit);
            AccountCacheManager.getInstance().save(MBankApplication.appContext, accountCard);
            AccountManager.getInstance().addAccount(accountCard);
        }
    }

    /**
     * Splits the code one character per field. Setting each field also fires its TextWatcher,
     * which moves focus forward and ends on the apply button.
     */
    public void fillPinFromCode(String pinCode) {
        pinSector1.setText(pinCode.substring(0, 1));
        pinSector2.setText(pinCode.substring(1, 2));
        pinSector3.setText(pinCode.substring(2, 3));
        pinSector4.setText(pinCode.substring(3, 4));
        pinSector5.setText(pinCode.substring(4, 5));
    }


    /**
     * Attached to the last field only, so pressing the keyboard's done action there submits the
     * code.
     */
    private boolean onPinEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("verification_edittext_ime_action_done", "send_verification_code", null));
            submitVerificationCode();
            return true;
        }
        return false;
    }

    private void onApplyClicked(View view) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("apply_button", "send_verification_code", null));
        submitVerificationCode();
    }

    private void onEditPhoneClicked(View view) {
        // Returns to the previous screen so the phone number can be entered again.
        activity.goBack();
    }

    private void onResendClicked(View view) {
        requestVerificationCode();
    }

    public final void openAgreement() {
        MetrixEventsKt.fireOpenAgreementEvent();
        Intent intent = new Intent(getParentActivity(), AgreementActivity.class);
        intent.putExtra("JustFinish", true);
        // Request code 102 is what onActivityResult matches on. The JustFinish extra is handed to
        // AgreementActivity.
        startActivityForResult(intent, 102);
    }

    /**
     * Called after the agreement screen returns OK. If the agreement is still required it is
     * opened again; otherwise a stored Payboom account id of 0, the default when none is stored,
     * starts Payboom deposit opening, and any other id opens the user session directly.
     */
    public final void onAgreementResult () {
        if (AgreementActivity.isAgreementRequired()) {
            openAgreement();
        } else {
            long accountId = PreferenceStore2.getLong("accountIdPayboom", 0L);
            if (accountId == 0) {
                openPayboomDeposit();
            } else {
                MetrixEventsKt.firePayboomAccountExistsEvent();
                UserSessionHelper.openSession(getParentActivity());
            }
        }
    }

    public final void goToNextStep() {
        // When login is not required, the security key exchange is started without waiting for it
        // and password setup opens in parallel; a failed exchange is reported later through
        // onKeyExchangeFailed.
        if (!SettingManager.getInstance().isLoginRequired()) {
            startKeyExchange();
            Intent intent = new Intent(context, SetPasswordActivity.class);
            intent.putExtra("open_online_open_deposit", openDepositRequest);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            // When login is required, openDepositRequest travels under a different key,
            // show_account_already_exists, for the agreement screen.
            bundle.putBoolean("show_account_already_exists", openDepositRequest);
            navigateWithBundle(bundle);
        }
        // The host activity is finished in both branches, so this verification screen is not kept
        // on the back stack.
        Activity activity = getParentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Login is required: the agreement page takes the bundle as extras and, after it, opens the
     * login and, with "show_account_already_exists", AlreadyHaveAccoutActivity.
     */
    public final void navigateWithBundle(Bundle bundle) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void saveUserDetails(String userId, String gender, String dateOfBirth) {
        // The caller passes a hash of the phone number as the user id, so the raw number is not
        // sent to analytics.
        MBankApplication.getAppComponent().getAnalyticsTracker().setUserProperties(userId, gender, dateOfBirth);
    }

    public final void openPayboomDeposit() {
            MetrixEventsKt.fireOpenPayboomDepositEvent();
            // Progress is shown here and hidden in each PBCore callback except onToken, which only
            // stores the token.
            startProgress();
            // The value passed to PayboomInitialData is the formatted user phone from AppConfig,
            // despite the local variable's name.
            String nationalCode = AppConfig.getInstance().getFormattedUserPhone();
            new PBCore.CoreFactory<>(new PayboomInitialData(getContext(),nationalCode), getContext(), new PayboomCallback() {
                @Override
                public void onToken(String token) {
                    PreferenceStore2.putString("tokenPayboom", token);
                }

                @Override
                public void onAccountId(long accountId) {
                    super.onAccountId(accountId);
                    stopProgress();
                    // The stored id is what onAgreementResult checks; a nonzero id later skips
                    // this whole flow.
                    PreferenceStore2.putLong("accountIdPayboom", accountId);
                    UserSessionHelper.openSession(getParentActivity());
                }

                @Override
                public void onRegisteredBefore() {
                    super.onRegisteredBefore();
                    stopProgress();
                    UserSessionHelper.openSession(getParentActivity());
                }

                @Override
                public void onError(int errorCode, String userMessage, String internalMessage) {
                    super.onError(errorCode, userMessage, internalMessage);
                    stopProgress();
                    new ErrorBubble(getString(R.string.error_open_deposit_payboom)).show(Toast.LENGTH_LONG);
                    // A failed deposit opening ends the whole verification activity after showing
                    // the error.
                    getParentActivity().finish();
                }
            });
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // Editor actions are listened to on the fifth field only, because focus advances there
        // last.
        pinSector5.setOnEditorActionListener((textView, actionId, keyEvent) -> onPinEditorAction(textView, actionId, keyEvent));

        applyButton.setOnClickListener(view -> onApplyClicked(view));

        phoneNumberEdit.setOnClickListener(view -> onEditPhoneClicked(view));

        resendCodeContainer.setOnClickListener(view -> onResendClicked(view));

        pinSector1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The first field has no backward move because there is no field before it; one
                // character moves focus to the second.
                if (editable.toString().length() == 1) {
                    pinSector2.requestFocus();
                }
            }
        });


        pinSector2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each middle field moves focus back when cleared and forward when it holds one
                // character. This makes backspace and typing walk through the five fields.
                if (editable.toString().isEmpty()) {
                    pinSector1.requestFocus();
                }
                if (editable.toString().length() == 1) {
                    pinSector3.requestFocus();
                }
            }
        });


        pinSector3.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    pinSector2.requestFocus();
                }
                if (editable.toString().length() == 1) {
                    pinSector4.requestFocus();
                }
            }
        });


        pinSector4.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    pinSector3.requestFocus();
                }
                if (editable.toString().length() == 1) {
                    pinSector5.requestFocus();
                }
            }
        });


        pinSector5.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the fifth field is filled, focus goes to the apply button instead of
                // submitting; submission needs the button, the done action, or an SMS code.
                if (editable.toString().isEmpty()) {
                    pinSector4.requestFocus();
                }
                if (editable.toString().length() == 1) {
                    applyButton.requestFocus();
                }
            }
        });

    }


    public final void startKeyExchange() {
        // The method reference runs only if the exchange fails.
        KeyExchangeManager.exchangeSecurityKey(this::onKeyExchangeFailed);
    }

    private void showKeyExchangeError() {
        // Uses the application context so the message can still be resolved if the fragment has
        // been detached by then.
        new ErrorBubble(MBankApplication.appContext.getString(R.string.error_can_not_exchange_key)).show(Toast.LENGTH_LONG);
    }

    public final void startCountdown() {
        // Restarts from the full 120 seconds and hides the resend link. It is called after a new
        // code has been requested successfully.
        counterSeconds = 120;
        handler.post(countdownRunnable);
        canResend = false;
        resendCodeContainer.setVisibility(View.GONE);
        counterContainer.setVisibility(View.VISIBLE);
    }

    public final void markCounterExpired() {
        // Any later run of countdownRunnable sees -1 and stops without rescheduling, so the timer
        // stays frozen after verification succeeds.
        counterSeconds = -1;
    }

    public final void sendActivateRequest() {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("send_activate_request", "verification", getResources().getBoolean(R.bool.is_asr24_services) ? "asr24_services" : "tosan_services"));

        // With no connection the method returns before touching the countdown, so the timer keeps
        // running.
        if (!NetworkUtils.checkConnection(getParentActivity(), rootView))
            return;

        // The countdown is paused while the request is in flight; every failure callback reposts
        // it, and it resumes from the seconds it had left.
        handler.removeCallbacks(countdownRunnable);
        canResend = true;

        MetrixEventsKt.logActivateRequestSent();

        startProgress();
        // The phone number is stored as the pin number, which onViewCreated shows as the displayed
        // phone.
        SettingManager.getInstance().setPinNumber(phoneNumber);
        if (getResources().getBoolean(R.bool.is_asr24_services)) {
            validateMobileNumber(phoneNumber, verificationCode);
        } else {
            ActivateRequest.Builder builder = new ActivateRequest.Builder();
            builder.code(verificationCode)
                    .mobile(phoneNumber)
                    .device(DeviceIdProvider.getDeviceId(MBankApplication.appContext));
            builder.nationalCode(nationalCode);
            ActivateRequest activateRequest = builder.build();

            SettingManager.getInstance().setNationalCode(nationalCode);
            ApiClient2.getInstance().createService(ApiService.class).activateWithNationalCode(activateRequest).enqueue(new ApiCallback3<ActivateResponse>(getBaseActivity(), "activate") {
                @Override
                public void onSuccess(Call<ActivateResponse> call, Response<ActivateResponse> response) {
                    ActivateResponse activateResponse = response.body();
                    if (activateResponse == null) return;
                    MetrixEventsKt.logActivationSucceeded();

                    String hashPan = activateResponse.getOpenDepositToken();
                    SettingManager.getInstance().setOwnerDetailEncrypted(hashPan);
                    SettingManager.getInstance().setOwnerDetailPlain(activateResponse.getOpenDepositStatus());
                    String publicKey = activateResponse.getPublicKey();
                    SettingManager.getInstance().setSecondaryPassword(publicKey);

                    // Success is assumed unless the message is exactly "Not Registered." (any
                    // case) together with an error code other than 0 or 200. For example, code 404
                    // with "Not Registered." goes to the else branch, while code 404 with any
                    // other message, or code 0 with that message, takes this branch.
                    if (activateResponse.getErrorCode() == 200 || activateResponse.getErrorCode() == 0 || !"Not Registered.".equalsIgnoreCase(activateResponse.getErrorMessage())) {
                        // Analytics failures are swallowed so they cannot block saving the session
                        // below.
                        try {
                            saveUserDetails(AppUtils.toHashString(phoneNumber.hashCode()), activateResponse.getGender(), String.valueOf(activateResponse.getDateOfBirth()));
                        } catch (Exception e) {

                        }
                        SessionIdManager.getInstance().setSession(activateResponse.getSessionId());
                        SettingManager.getInstance().setRegisterStatus(RegisterStatus.VERIFIED);
                        SettingManager.getInstance().setUsername(activateResponse.getName());
                        // A missing gender defaults to MALE; any other value must match a Gender
                        // constant name, because Enum.valueOf throws otherwise.
                        SettingManager.getInstance().setGender(activateResponse.getGender() == null ? Gender.MALE : Gender.valueOf(activateResponse.getGender()));
                        // When the server sends no last request id, the SMS sequence is seeded
                        // with 99.
                        PreferenceStore2.putInt("sms_sequence", activateResponse.getLastRequestId() == null ? 99 : activateResponse.getLastRequestId());
                        saveRelatedDeposits(activateResponse.getRelatedDeposits());

                        AuthenticationManager.getInstance().setCif(activateResponse.getCif());

                        // A user with at least one related deposit becomes a BankUser, otherwise a
                        // Guest; the skip_set_password flag then forces BankUser.
                        SettingManager.getInstance().setUserStatus(AccountManager.getInstance().hasAccounts() ? UserStatus.BankUser : UserStatus.Guest);

                        if (getResources().getBoolean(R.bool.skip_set_password)) {
                            SettingManager.getInstance().setUserStatus(UserStatus.BankUser);
                        }
                        PreferenceStore.setLastRefreshAccountsTime(System.currentTimeMillis());

                    } else {
                        saveUserDetails(AppUtils.toHashString(phoneNumber.hashCode()), Gender.UNKNOWN.name(), null);
                        // An unregistered number is still marked BankUser, but the registration
                        // status waits for a username.
                        SettingManager.getInstance().setRegisterStatus(RegisterStatus.WAIT_FOR_USERNAME);
                        SettingManager.getInstance().setUserStatus(UserStatus.BankUser);
                    }
                    // Before Android M, SMS permissions are granted at install time. From M on,
                    // both READ_SMS and RECEIVE_SMS must be granted at runtime before the inbox is
                    // scanned.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                            (getParentActivity().checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                                    && getParentActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)) {
                        SmsTransactionParser.getInstance().fetchNewSms();
                    }

                    goToNextStep();
                    // Runs after goToNextStep has already asked the activity to finish.
                    markCounterExpired();
                }

                @Override
                public void onError(Call<ActivateResponse> call, Response<ActivateResponse> response, String errorMessage) {
                    super.onError(call, response, errorMessage);
                    // The failure, error and no-internet callbacks all repost the countdown and
                    // mark it scheduled, so the user can wait for the resend link.
                    handler.post(countdownRunnable);
                    canResend = false;
                }

                @Override
                public void onFailure(Call<ActivateResponse> call, Throwable throwable) {
                    handler.post(countdownRunnable);
                    canResend = false;
                }

                @Override
                public void onNoInternet(Call<ActivateResponse> call) {
                    handler.post(countdownRunnable);
                    canResend = false;
                }
            });
        }
    }

    public final void validateMobileNumber(String mobileNumber, String verificationCode) {
        // Falls back to the application context when the fragment has none. The two lambdas hand
        // the SSO client this app's own encrypt and decrypt routines.
        Verification verification = new Verification(context != null ? context : MBankApplication.appContext,
                SsoConfig.getInstance().getSsoConfig(MBankApplication.appContext),
                null, null, null,
                value -> PasswordUtil.getInstance().decryptFirstSecond(value),
                value -> PasswordUtil.getInstance().encryptFirstSecond(value));

        verification.validateMobileNumber(mobileNumber, verificationCode, new IValidateMobileNumberListener() {
            @Override
            public void onSuccessfully(@Nullable String responseString, @Nullable Integer status) {
                stopProgress();

                if (status != null) {
                    // Only status 1 counts as a valid code. Any other non-null status shows the
                    // invalid-code message and resumes the countdown, and a null status only hides
                    // the progress indicator.
                    if (status == 1) {
                        MetrixEventsKt.logActivationSucceeded();
                        // This path sets VERIFIED_ACTIVATION_CODE and a placeholder name, with no
                        // session, gender or deposit data, since the SSO response string is not
                        // parsed here.
                        SettingManager.getInstance().setRegisterStatus(RegisterStatus.VERIFIED_ACTIVATION_CODE);
                        SettingManager.getInstance().setUsername(getString(R.string.with_out_name));
                        saveUserDetails(AppUtils.toHashString(phoneNumber.hashCode()), Gender.UNKNOWN.name(), null);
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || (getParentActivity().checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                                && getParentActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)) {
                            SmsTransactionParser.getInstance().fetchNewSms();
                        }

                        goToNextStep();
                    } else {
                        SnackbarHelper.showSnackbar(context, rootView, -2, SnackType.ERROR, getString(R.string.verification_code_invalid));
                        handler.post(countdownRunnable);
                        canResend = false;
                    }
                }
            }

            @Override
            public void onFailure(@Nullable String errorCode, @Nullable String errorMessage) {

                try {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomError("validateMobileNumber", CustomEvent.ErrorType.ERROR.name(), errorMessage, null));
                } catch (Exception ignored) {
                }
                stopProgress();
                // A null or empty server message is replaced by the generic null_response text.
                SnackbarHelper.showSnackbar(context, rootView, -2, SnackType.ERROR, errorMessage == null || TextUtils.isEmpty(errorMessage) ? getString(R.string.null_response) : errorMessage);
                handler.post(countdownRunnable);
                canResend = false;
            }

            @Override
            public void onEmptyParams(@NotNull String errorMessage) {

                try {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomError("validateMobileNumber", CustomEvent.ErrorType.ERROR.name(), errorMessage, null));
                } catch (Exception ignored) {
                }
                stopProgress();
                SnackbarHelper.showSnackbar(context, rootView, -2, SnackType.ERROR, errorMessage);
                handler.post(countdownRunnable);
                canResend = false;
            }
        });
    }

    public final void submitVerificationCode() {
        // The code is stored in the field, and sendActivateRequest and validateMobileNumber read
        // it from there.
        verificationCode = getEnteredCode();
        // Fewer than five characters means at least one field is empty; the error is shown on the
        // fifth field.
        if (verificationCode.length() < 5) {
            pinSector5.requestFocus();
            pinSector5.setError(getString(R.string.verification_code_invalid));
        } else {
            // The keyboard is hidden before the request so it does not cover the progress
            // indicator or error snackbars.
            inputMethodManager.hideSoftInputFromWindow(pinSector5.getWindowToken(), 0);
            sendActivateRequest();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Called before super.onViewCreated, which may depend on the action bar state.
        setActionBarVisible(true);

        super.onViewCreated(view, savedInstanceState);

        inputMethodManager = (InputMethodManager) getParentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The default Handler constructor binds to the current thread's Looper; here that is the
        // main thread, so all posted countdown updates touch views safely.
        handler = new Handler();
        // The countdown starts as soon as the view exists, on the assumption that a code was
        // requested on the previous screen.
        handler.post(countdownRunnable);
        canResend = false;
        phoneNumberText.setText(SettingManager.getInstance().getPinNumber());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the agreement screen opened by openAgreement continues the
        // flow; a cancel leaves the user here.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            onAgreementResult();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown stops while the fragment is not visible and continues from the same second
        // in onResume, so time spent away does not count down.
        handler.removeCallbacks(countdownRunnable);
        canResend = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reposts if onPause or an in-flight request removed the callbacks; otherwise the
        // runnable would be scheduled twice and tick twice per second.
        if (canResend) {
            handler.post(countdownRunnable);
            canResend = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification, container, false);
    }

    public final void requestVerificationCode() {
        // The services flag chooses between two request paths: validateAndSend for the SSO variant
        // and validate for the REST variant.
        if (getResources().getBoolean(R.bool.is_asr24_services)) {
            requestVerificationCodeBankette();
        } else {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("send_verification_code_request", "mobile_number", null));

            if (!NetworkUtils.checkConnection(getParentActivity(), rootView))
                return;

            MetrixEventsKt.logVerificationCodeRequested();

            startProgress();
            SettingManager.getInstance().setPinNumber(phoneNumber);
            // The national code is saved here for the REST variant only; the SSO variant saves
            // just the phone number.
            SettingManager.getInstance().setNationalCode(nationalCode);
            new MobileNumberValidator(activity, phoneNumber, nationalCode, new MobileNumberValidatorListener() {
                @Override
                public void onSuccess() {
                    // The countdown restarts only when the request succeeds; an error leaves the
                    // resend link visible so the user can try again.
                    startCountdown();
                }

                @Override
                public void onError(String errorMessage) {
                    SnackbarHelper.showSnackbar(
                            context,
                            rootView,
                            -2,
                            SnackType.ERROR,
                            TextUtils.isEmpty(errorMessage) ? getString(R.string.null_response) : errorMessage
                    );
                }

                @Override
                public void onEmptyParams(String errorMessage) {
                }
            }).validate();
        }
    }

    public final void requestVerificationCodeBankette() {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEventData("send_verification_code_request_bankette", "mobile_number", null));

        if (!NetworkUtils.checkConnection(getParentActivity(), rootView))
            return;

        MetrixEventsKt.logVerificationCodeRequested();

        startProgress();
        SettingManager.getInstance().setPinNumber(phoneNumber);

        // The national code is still passed to the validator, but it is not stored in settings on
        // this path.
        new MobileNumberValidator(activity, phoneNumber, nationalCode, new MobileNumberValidatorListener() {
            @Override
            public void onSuccess() {
                // Progress is hidden on every outcome of this path before the countdown restarts
                // or an error is shown.
                stopProgress();
                startCountdown();
            }

            @Override
            public void onEmptyParams(String errorMessage) {
                // Logging sits inside try/catch so a logging failure cannot skip hiding the
                // progress indicator or showing the snackbar.
                try {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomError("declare_mobile_number", CustomEvent.ErrorType.ERROR.name(), errorMessage, null));
                } catch (Exception ignored) {
                }
                stopProgress();
                SnackbarHelper.showSnackbar(context, rootView, -2, SnackType.ERROR, TextUtils.isEmpty(errorMessage) ? getString(R.string.null_response) : errorMessage);
            }

            @Override
            public void onError(String errorMessage) {
                stopProgress();
                try {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomError("declare_mobile_number", CustomEvent.ErrorType.ERROR.name(), errorMessage, null));
                } catch (Exception ignored) {
                }
                SnackbarHelper.showSnackbar(context, rootView, -2, SnackType.ERROR, errorMessage == null || TextUtils.isEmpty(errorMessage) ? getString(R.string.null_response) : errorMessage);
            }
        }).validateAndSend();
    }
}
