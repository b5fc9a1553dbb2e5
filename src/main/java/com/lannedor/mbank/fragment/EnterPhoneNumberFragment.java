/*
 * Collects a mobile number, checks its length, adds a prefix and sends it for verification by one
 * of two paths, chosen by the enable_bankette resource flag: a Retrofit register call or the SSO
 * Verification.declareMobileNumber call. Both the IME done action and the apply button lead into
 * validateAndSubmit, which stores the prefixed number in the phoneNumber field used by the later
 * steps. After a successful request on API 23 or higher, the fragment asks for READ_SMS and
 * RECEIVE_SMS if either is missing, and then opens the verification page from the permission
 * result. Otherwise it opens the page directly. Failures show an indefinite error snackbar.
 */
package com.lannedor.mbank.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.network.request.RegisterRequest;
import com.lannedor.mbank.network.response.RegisterResponse;
import com.lannedor.mbank.util.PasswordUtil;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.sso.Verification;
import com.lannedor.sso.interfaces.IDeclareMobileNumberListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiCallback3;
import unnamed.RegisterApi;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;
import unnamed.AppUtils;
import unnamed.SsoConfig;
import unnamed.SettingManager;
import unnamed.ServiceLocator;

public class EnterPhoneNumberFragment extends AppPageFragment {

    /**
     * Links the permission request made after a successful verification request to the branch in
     * onRequestPermissionsResult, so both sides must use the same value.
     */
    private final static int RECEIVE_SMS_PERMISSION_REQUEST_CODE = 101;
    /**
     * Set in onViewCreated and used by validateAndSubmit to hide the keyboard, so submitting
     * depends on the view having been created.
     */
    private InputMethodManager inputMethodManager;
    //Variables
    private String phoneNumber;
    //Views
    private CustomEditText phoneEditText;
    private CustomButton applyButton;

    public EnterPhoneNumberFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_enter_phone_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void bindViews() {
        phoneEditText = (CustomEditText) findViewById(R.id.enterPhoneNumberEditText);
        applyButton = (CustomButton) findViewById(R.id.enterPhoneNumberApplyButton);
    }

    @Override
    protected void setupListeners() {
        // Only the IME done action is consumed by returning true; other actions return false so
        // the editor's default handling still runs.
        phoneEditText.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("apply_phone_number", "phone_edittext_ime_action_done", null));
                validateAndSubmit();
                return true;
            }

            return false;
        });

        applyButton.setOnClickListener(view -> {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("apply_phone_number", "apply_button", null));
            validateAndSubmit();
        });

    }

    /**
     * The field is read again from the edit text on every submit, so pressing apply twice does not
     * add the prefix twice: entering 123456789 gives 09123456789 each time.
     */
    private void validateAndSubmit() {
        phoneNumber = phoneEditText.getText().toString();
        // Only the length is checked: 8 or fewer characters keep the user on the page with focus
        // and an error on the field, while 9 or more characters of any content go ahead.
        if (phoneNumber.length() < 9) {
            phoneEditText.requestFocus();
            phoneEditText.setError(getString(R.string.entered_invalid_phone_number));
        } else {
            // Both request paths and the verification page receive this prefixed number.
            phoneNumber = "09" + phoneNumber;
            inputMethodManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
            // A boolean resource chooses the SSO Verification path over the register API call.
            if (getResources().getBoolean(R.bool.enable_bankette)) {
                sendBankettVerificationRequest();
            } else {
                sendVerificationCodeRequest();
            }
        }
    }

    /**
     * The channel string only tags the analytics event; the next page gets just the phone number
     * under the "phone_number" key, together with 1019 passed to presenterHolder.openFragment.
     */
    private void openVerificationFragment(String channel) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("open_verification_fragment_with_channel", channel, null));
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        presenterHolder.openFragment(1019, args);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes get only the base handling.
        if (requestCode == RECEIVE_SMS_PERMISSION_REQUEST_CODE) {
            // Reading grantResults[0] throws when the array is empty; the catch skips only the
            // log, so the flow still continues.
            try {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent((grantResults[0] == PackageManager.PERMISSION_GRANTED ? "permission_granted" : "permission_denied"), "mobile_number", "read_sms"));
            } catch (Exception ex) {
                //ignored
            }

            // The verification page opens whether the permissions were granted or denied; the
            // result only changes what is logged.
            openVerificationFragment("on_request_permissions_result");
        }
    }

    private void sendVerificationCodeRequest() {

        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("send_verification_code_request", "mobile_number", null));

        // Returns before startProgress when there is no network, so no progress state is started
        // without a request.
        if (!NetworkUtils.checkNetworkAndNotify(getActivity(), contentView))
            return;

        startProgress();

        RegisterRequest.Builder builder = new RegisterRequest.Builder();
        builder.mobile(phoneNumber).device(AppUtils.getDeviceId(MBankApplication.appContext));
        // The number is saved through setPinNumber before the call is made, so it is stored even
        // if the request later fails.
        SettingManager.getInstance().setPinNumber(phoneNumber);

        RegisterRequest mRegisterRequest = builder.build();

        // ApiCallback3 receives the base activity and the "register" tag, and this subclass
        // overrides only success and error.
        ServiceLocator.getInstance().createService(RegisterApi.class).register(mRegisterRequest).enqueue(new ApiCallback3<RegisterResponse>(getBaseActivity(), "register") {
            @Override
            public void onResponseSuccess(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                // getActivity() returns null if the fragment was detached before the response
                // arrived, and in that case nothing happens.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Runtime permission checks apply only from API 23. Below that, or when both
                    // permissions are already held, the page opens at once; if either one is
                    // missing, both are requested together.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (activity.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED || activity.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)) {
                        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("request_permissions", "mobile_number", "read_sms"));
                        requestPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, RECEIVE_SMS_PERMISSION_REQUEST_CODE);
                    } else {
                        openVerificationFragment("send_verification_code_request");
                    }
                }
            }

            @Override
            public void onResponseError(Call<RegisterResponse> call, Response<RegisterResponse> response, String errorMessage) {

                // The base error handling runs before the snackbar.
                super.onResponseError(call, response, errorMessage);

                // An empty or null error message falls back to the generic retry string.
                SnackUtil.showMessage(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR,
                        (TextUtils.isEmpty(errorMessage) ?
                                getString(R.string.error_occured_please_try_again) :
                                errorMessage));
            }
        });
    }

    private void sendBankettVerificationRequest() {

        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("send_verification_code_request_bankette", "mobile_number", null));

        if (!NetworkUtils.checkNetworkAndNotify(getActivity(), contentView))
            return;


        startProgress();

        // As in the register path, the number is stored before the request.
        SettingManager.getInstance().setPinNumber(phoneNumber);

        Verification verification = null;

        // Falls back to the application context when the fragment has none. The encrypt and
        // decrypt helpers are passed as function references so the Verification object can use
        // them on the mobile number.
        verification = new Verification(getContext() != null ? getContext() : MBankApplication.appContext
                , SsoConfig.getInstance().getClientKey(MBankApplication.appContext)
                , null
                , true
                , null
                , EnterPhoneNumberFragment::encryptMobile
                , EnterPhoneNumberFragment::decryptMobile);

        verification.declareMobileNumber(phoneNumber, new IDeclareMobileNumberListener() {
            @Override
            public void onSuccessfully(@Nullable Integer integer, @Nullable Integer integer1) {
                // Every listener outcome calls resetActivityState; here it runs before the
                // permission check.
                resetActivityState();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Uses the same permission rule as the register path; only the channel tag is
                    // different.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (activity.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED || activity.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)) {
                        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, new CustomEvent.CustomEvent("request_permissions", "mobile_number", "read_sms"));
                        requestPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, RECEIVE_SMS_PERMISSION_REQUEST_CODE);
                    } else {
                        openVerificationFragment("send_verification_code_request_bankette");
                    }
                }
            }

            @Override
            public void onEmptyParams(@NotNull String message) {
                // Logging failures are swallowed so the snackbar still shows.
                try {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomError("declare_mobile_number", CustomEvent.ErrorType.ERROR.name(), message, null));
                } catch (Exception ignored) {
                }

                resetActivityState();
                SnackUtil.showMessage(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, (TextUtils.isEmpty(message) ? getString(R.string.error_occured_please_try_again) : message));

            }

            @Override
            public void onFailure(@Nullable String s, @Nullable String message) {

                resetActivityState();

                try {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomError("declare_mobile_number", CustomEvent.ErrorType.ERROR.name(), message, null));
                } catch (Exception ignored) {
                }

                // A null or empty message falls back to the generic retry string, and the first
                // argument s is not used.
                SnackUtil.showMessage(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, (message == null || TextUtils.isEmpty(message) ? getString(R.string.error_occured_please_try_again) : message));
            }
        });
    }

    /**
     * Static, so they can be passed as method references without capturing the fragment; both
     * delegate to the PasswordUtil singleton.
     */
    private static String encryptMobile(String number) {
        return PasswordUtil.getInstance().encrypt(number);
    }

    private static String decryptMobile(String encrypted) {
        return PasswordUtil.getInstance().decrypt(encrypted);
    }

    @Override
    public CharSequence getTitleText() {
        // The app label serves as the page title, while the footer is null and the title resource
        // id is 0.
        return getString(R.string.app_label);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }
}
