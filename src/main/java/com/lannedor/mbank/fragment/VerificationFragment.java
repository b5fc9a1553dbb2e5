/*
 * Collects an SMS verification code for a phone number passed in the arguments and submits it for
 * account activation. A countdown on the main-thread Handler starts at 300 seconds and backs out
 * of the screen when it runs out. The code can be submitted by the IME Done action, by the button,
 * or by onCodeReceived from outside. A boolean resource picks the route: the SSO Verification
 * client, or a Retrofit activate call. The countdown stops while a request is in flight, and the
 * Retrofit failure callbacks restart it. A successful activation stores session, profile and
 * account data in singleton managers, handles SMS permissions or scans the inbox, then navigates
 * on.
 */
package com.lannedor.mbank.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.AccountStatus;
import com.lannedor.mbank.enums.Gender;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.network.request.ActivateRequest;
import com.lannedor.mbank.network.response.ActivateResponse;
import com.lannedor.mbank.util.PasswordUtil;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.sso.Verification;
import com.lannedor.sso.interfaces.IValidateMobileNumberListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.RetrofitClient;
import unnamed.RegisterService;
import unnamed.NetworkUtils;
import unnamed.PreferenceStore2;
import unnamed.SnackUtil;
import unnamed.AppUtils;
import unnamed.SsoConfig;
import unnamed.TaskRunner;
import unnamed.ToastMessage;
import unnamed.AccountManager;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.AccountCacheManager;
import unnamed.AppLockManager;
import unnamed.SettingManager;
import com.lannedor.mbank.common.SmsParser;
import unnamed.ApiCallback3;

public class VerificationFragment extends AppPageFragment {
    /**
     * Starts as the "verification" argument; submitCode overwrites it with the text of the input
     * field before each request.
     */
    private String verificationCode;
    private String phoneNumber;

    private CustomTextView countdownText;
    private CustomEditText codeEditText;
    private CustomButton submitButton;

    private InputMethodManager inputMethodManager;

    /**
     * Stays null until applyRelatedDeposits sets it; the success path reads its ordinal, so that
     * call must come first.
     */
    private AccountStatus accountStatus = null;

    /**
     * Counts down once per tick and is shown as the countdown text; the first tick displays 299.
     */
    private int secondsRemaining = 300;
    private Handler handler;
    /**
     * True whenever no countdown tick is posted. It starts true, and onViewCreated clears it, so
     * the first onResume does not post a second runnable that would tick twice per second.
     */
    private boolean isCountdownPaused = true;
    /**
     * Read by handleBackPress so the back press triggered at timeout is not turned into finishing
     * the activity.
     */
    private boolean countdownExpired = false;
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // When the tick that sees 1 runs, the flag is set before onBackPressed so that
            // handleBackPress returns false. The isAdded check keeps getActivity from being used
            // on a detached fragment. The text update and repost below still run on that tick.
            if (secondsRemaining == 1 && isAdded()) {
                countdownExpired = true;
                getActivity().onBackPressed();
            }
            // Pre-decrement shows the new value: 300 becomes "299" on the first, immediate tick.
            countdownText.setText(String.valueOf(--secondsRemaining));
            // Reposts itself every 1000 ms until removeCallbacks in onPause or sendActivateRequest
            // stops it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verification_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Created during onViewCreated on the main thread, so ticks run on the UI thread and may
        // touch views. The first post has no delay.
        handler = new Handler();
        handler.post(countdownRunnable);
        isCountdownPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending tick so the count does not advance while paused; onResume reposts it.
        handler.removeCallbacks(countdownRunnable);
        isCountdownPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts only when no tick is pending, so one runnable drives the countdown.
        if (isCountdownPaused) {
            handler.post(countdownRunnable);
            isCountdownPaused = false;
        }
    }

    @Override
    protected void bindViews() {
        codeEditText = (CustomEditText) findViewById(R.id.verification_code_et);
        countdownText = (CustomTextView) findViewById(R.id.countdown_tv);
        submitButton = (CustomButton) findViewById(R.id.submit_btn);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // getArguments must be non-null; missing keys fall back to empty strings.
        verificationCode = getArguments().getString("verification", "");
        phoneNumber = getArguments().getString("phone_number", "");

    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        codeEditText.setOnEditorActionListener((textView, i, keyEvent) -> handleEditorAction(textView, i, keyEvent));
        submitButton.setOnClickListener(view -> onApplyClicked(view));
    }

    /**
     * Consumes only IME_ACTION_DONE by returning true; every other action returns false and gets
     * default handling.
     */
    private boolean handleEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            logEvent(CustomEvent.EventLoggingLevel.HIGH,
                    new CustomEvent.CustomEvent("verification_edittext_ime_action_done",
                            "send_verification_code", null));
            submitCode();
            return true;
        }
        return false;
    }

    private void onApplyClicked(View view) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH,
                new CustomEvent.CustomEvent("apply_button",
                        "send_verification_code", null));
        submitCode();
    }

    /**
     * Entry point for a code obtained elsewhere, such as from an SMS. "12345" is filled in and
     * submitted; "12a45" or a code equal to the current field text is ignored, which avoids
     * resubmitting the same code. code must not be null, since matches is called on it.
     */
    public void onCodeReceived(String code) {
        if (!codeEditText.getText().toString().equals(code) && code.matches("\\d+")) {
            logEvent(CustomEvent.EventLoggingLevel.HIGH,
                    new CustomEvent.CustomEvent("on_verification_code_received",
                            "send_verification_code", null));
            codeEditText.setText(code);
            submitCode();
        }
    }

    /**
     * Rebuilds the in-memory account list from the response and caches each card. An empty list
     * gives EMPTY. A list where any card reports deposit-and-card gives DEPOSIT_CARD. Otherwise
     * the result is DEPOSIT_ONLY. deposits must be non-null.
     */
    private void applyRelatedDeposits(List<ActivateResponse.RelatedDeposit> deposits) {
        AccountManager.getInstance().clearAll();
        if (deposits.isEmpty()) {
            accountStatus = AccountStatus.EMPTY;
            return;
        }
        AccountCard newDCard;
        for (ActivateResponse.RelatedDeposit relatedDeposit : deposits) {
            newDCard = new AccountCard(relatedDeposit);
            AccountCacheManager.getInstance().save(MBankApplication.appContext, newDCard);
            if (newDCard.isDepositAndCardAvailable()) {
                accountStatus = AccountStatus.DEPOSIT_CARD;
            }
            AccountManager.getInstance().addAccountCard(newDCard);
        }
        // Reached only when no card matched, so a non-empty list never leaves the status null.
        if (accountStatus == null) {
            accountStatus = AccountStatus.DEPOSIT_ONLY;
        }
    }

    private void submitCode() {
        verificationCode = codeEditText.getText().toString();

        // Only length is checked: "1234" shows the field error and sends nothing, while "12345"
        // passes.
        if (verificationCode.length() < 5) {
            codeEditText.requestFocus();
            codeEditText.setError(getString(R.string.error_msg_verification_code_invalid));
            return;
        }

        // Hides the keyboard before the progress indicator appears.
        inputMethodManager.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);

        sendActivateRequest();
    }

    private void sendActivateRequest() {
        logEvent(CustomEvent.EventLoggingLevel.HIGH,
                new CustomEvent.CustomEvent("send_activate_request",
                        "verification",
                        getResources().getBoolean(R.bool.is_asr_service) ? "asr24_services" : "tosan_services"));
        // With no connection it returns here, so the countdown keeps running and no progress is
        // started.
        if (!NetworkUtils.checkConnection(getActivity(), contentView))
            return;
        //stop counting down
        handler.removeCallbacks(countdownRunnable);
        // Marks the countdown as stopped during the request; the error, failure and cancel
        // callbacks below post it again and clear the flag.
        isCountdownPaused = true;
        startProgress();
        // The is_asr_service boolean resource routes to the SSO validation instead of the Retrofit
        // activate call.
        if (getResources().getBoolean(R.bool.is_asr_service)) {
            startVerification(phoneNumber, verificationCode);
        } else {
            ActivateRequest.Builder builder = new ActivateRequest.Builder();
            builder.code(verificationCode).mobile(phoneNumber)
                    .device(AppUtils.getDeviceId(MBankApplication.appContext));

            // The phone number is stored before the request and stored again on success.
            SettingManager.getInstance().setPhoneNumber(phoneNumber);
            ActivateRequest activateRequest = builder.build();
            RetrofitClient.getInstance().create(RegisterService.class)
                    .activate(activateRequest)
                    .enqueue(

                            new ApiCallback3<ActivateResponse>(getBaseActivity(), "activate") {

                                @Override
                                public void onResponseSuccess(Call<ActivateResponse> call, Response<ActivateResponse> response) {

                                    ActivateResponse body = response.body();
                                    Bundle bundle = new Bundle();

                                    // A non-200 code with the message "Not Registered." (compared
                                    // case-insensitively) marks the user as waiting for a username
                                    // with EMPTY status. Any other body, including other error
                                    // codes, takes the verified branch. body is assumed non-null.
                                    if (body.getErrorCode() != 200 && "Not Registered.".equalsIgnoreCase(body.getErrorMessage())) {
                                        setUserProperties(AppUtils.toHashString(phoneNumber.hashCode()), Gender.UNKNOWN.name(), null);

                                        SettingManager.getInstance().setRegisterStatus(RegisterStatus.WAIT_FOR_USERNAME);
                                        bundle.putInt("account_status", AccountStatus.EMPTY.ordinal());
                                    } else {
                                        try {
                                            // Any exception from setting user properties is
                                            // ignored, so the settings below are still saved.
                                            setUserProperties(AppUtils.toHashString(phoneNumber.hashCode()), body.getGender(), String.valueOf(body.getDateOfBirth()));
                                        } catch (Exception e) {
                                        }
                                        AppLockManager.getInstance().setSessionId(body.getSessionId());
                                        SettingManager.getInstance().setPhoneNumber(phoneNumber);
                                        SettingManager.getInstance().setRegisterStatus(RegisterStatus.VERIFIED);
                                        SettingManager.getInstance().setCustomerName(body.getName());
                                        // A null gender defaults to MALE; a non-null value must
                                        // match a Gender constant name exactly, or valueOf throws.
                                        SettingManager.getInstance().setGender(body.getGender() == null ? Gender.MALE : Gender.valueOf(body.getGender()));
                                        SettingManager.getInstance().setPublicKey(body.getPublicKey());
                                        // A missing last request id is stored as 99.
                                        PreferenceStore2.putInt("sms_sequence", body.getLastRequestId() == null ? 99 : body.getLastRequestId().intValue());
                                        // Must run before the two lines that read accountStatus,
                                        // because it sets the field they use.
                                        applyRelatedDeposits(body.getRelatedDeposits());
                                        SettingManager.getInstance().setAccountStatus(accountStatus);
                                        AuthenticationManager.getInstance().setCif(body.getCif());
                                        bundle.putInt("account_status", accountStatus.ordinal());
                                        bundle.putString("customer_gender", body.getGender());
                                        bundle.putString("customer_name", body.getName());
                                        PreferenceStore2.putString("U_N_K", body.getName());
                                    }

                                    // On API 23 and above, if either READ_SMS or RECEIVE_SMS is
                                    // missing, both are requested with code 102 and the inbox scan
                                    // is deferred to onRequestPermissionsResult; otherwise the
                                    // inbox is scanned at once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                                            || getActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)) {
                                        logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                                                new CustomEvent.CustomEvent("request_permissions",
                                                        "verification",
                                                        "read_sms"));
                                        requestPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 102);
                                    } else {
                                        SmsParser.getInstance().scanInbox();
                                    }
                                    // Repeats the unregistered test so navigation happens after
                                    // permission handling: unregistered users restart to the main
                                    // screen, and others open fragment 1020 with the bundle built
                                    // above.
                                    if (body.getErrorCode() != 200 && "Not Registered.".equalsIgnoreCase(body.getErrorMessage())) {
                                        setUserProperties(AppUtils.toHashString(phoneNumber.hashCode()), Gender.UNKNOWN.name(), null);

                                        restartToMainScreen();
                                    } else {
                                        presenterHolder.openFragment(1020, bundle);
                                    }


                                    // Runs on both branches, after navigation has been started.
                                    runInBackground();
                                }

                                @Override
                                public void onResponseError(Call<ActivateResponse> call, Response<ActivateResponse> response, String errorMessage) {
                                    // Each of these three callbacks resumes the countdown from
                                    // where it stopped, so the user can retry before time runs
                                    // out.
                                    handler.post(countdownRunnable);
                                    isCountdownPaused = false;
                                }

                                @Override
                                public void onRequestFailure(Call<ActivateResponse> call, Throwable t) {
                                    handler.post(countdownRunnable);
                                    isCountdownPaused = false;
                                }

                                @Override
                                public void onRequestCanceled(Call<ActivateResponse> call) {
                                    handler.post(countdownRunnable);
                                    isCountdownPaused = false;
                                }

                            });
        }

    }

    private void runInBackground() {
        // Hops to a background task and then back to the UI thread before the toast is built and
        // shown.
        TaskRunner.run(() -> showNoticeOnUiThread());
    }

    private void showNoticeOnUiThread() {
        hostActivity.runOnUiThread(() -> showNoticeDialog());
    }

    private void showNoticeDialog() {
        String msg = getString(R.string.notice_info);
        ToastMessage message = new ToastMessage(msg);
        message.show(Toast.LENGTH_LONG);
    }

    /**
     * Validates the code through the SSO client. It uses the application context when the fragment
     * has no context, and it passes the static encrypt and decrypt adapters below.
     */
    public void startVerification(String phoneNumber, String verifyCode) {
        Verification verification;
        verification = new Verification(getContext() != null ? getContext() : MBankApplication.appContext, SsoConfig.getInstance().getSsoConfig(MBankApplication.appContext),
                null, null, null, VerificationFragment::encryptValue, VerificationFragment::decryptValue);
        verification.validateMobileNumber(phoneNumber, verifyCode, new IValidateMobileNumberListener() {
            @Override
            public void onSuccessfully(@Nullable String description, @Nullable Integer state) {
                resetActivityState();
                if (state != null) {
                    // Only state 1 counts as verified. Any other non-null state shows the
                    // invalid-code snackbar, and a null state does nothing after
                    // resetActivityState.
                    if (state == 1) {
                        SettingManager.getInstance().setRegisterStatus(RegisterStatus.VERIFIED_ACTIVATION_CODE);
                        SettingManager.getInstance().setCustomerName(getString(R.string.title_fragment_login));
                        SettingManager.getInstance().setPhoneNumber(VerificationFragment.this.phoneNumber);
                        setUserProperties(AppUtils.toHashString(VerificationFragment.this.phoneNumber.hashCode()), Gender.UNKNOWN.name(), null);

                        Bundle bundle = new Bundle();
                        bundle.putInt("account_status", AccountStatus.EMPTY.ordinal());

                        // Unlike the Retrofit path, only READ_SMS is checked and requested here,
                        // with the same request code 102.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                            logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                                    new CustomEvent.CustomEvent("request_permissions",
                                            "verification",
                                            "read_sms"));
                            requestPermissions(new String[]{Manifest.permission.READ_SMS}, 102);
                        } else {
                            SmsParser.getInstance().scanInbox();
                        }
                        restartToMainScreen();
                    } else {
                        SnackUtil.showSnack(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, getString(R.string.error_msg_verification_code_invalid));
                    }
                }
            }

            @Override
            public void onEmptyParams(@NotNull String description) {
                // Logging failures are ignored so the state reset and snackbar still happen.
                try {

                    logEvent(CustomEvent.EventLoggingLevel.HIGH,
                            new CustomEvent.CustomError("validateMobileNumber", CustomEvent.ErrorType.ERROR.name(), description, null));
                } catch (Exception e) {
                }
                resetActivityState();
                SnackUtil.showSnack(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, description);
            }

            @Override
            public void onFailure(@Nullable String errDes, @Nullable String errCode) {
                try {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH,
                            new CustomEvent.CustomError("validateMobileNumber", CustomEvent.ErrorType.ERROR.name(), errCode, null));
                } catch (Exception e) {
                }
                resetActivityState();
                // A non-empty error code is shown as the message; otherwise the connection-failed
                // string is shown.
                SnackUtil.showSnack(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, (errCode != null && !TextUtils.isEmpty(errCode)) ? errCode : getString(R.string.error_connecting_failed));
            }
        });

    }

    /**
     * Adapts PasswordUtil to the method-reference shape the Verification constructor takes.
     */
    private static String encryptValue(String it) {
        return PasswordUtil.getInstance().encrypt(it);
    }

    private static String decryptValue(String it) {
        return PasswordUtil.getInstance().decrypt(it);
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_fragment_verification);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    /**
     * After timeout it returns false and leaves the back press to default handling; at any other
     * time it finishes the whole activity and consumes the event.
     */
    @Override
    public boolean handleBackPress() {
        if (countdownExpired)
            return false;
        getActivity().finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request paths use 102. Only the first result is checked, which is READ_SMS in both
        // requests, so the inbox is scanned even if RECEIVE_SMS was denied.
        if (requestCode == 102) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                        new CustomEvent.CustomEvent("permission_granted",
                                "mobile_number",
                                "read_sms"));
                SmsParser.getInstance().scanInbox();
            } else {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                        new CustomEvent.CustomEvent("permission_denied",
                                "mobile_number",
                                "read_sms"));
            }
        }
    }

}
