/*
 * Collects a username and password, rejects either if blank, and sends them with the stored pin
 * number and CIF as a login request. On success the credentials and a COMPLETE register status are
 * saved and the screen goes back; when a password change is required the same values are saved and
 * page 1027 opens with set_password and login_mode true. An error code ending in ",9" shows a hint
 * toast, then a second toast routed through TaskRunner back to the UI thread. Views are found in
 * bindViews, wired in setupListeners, and the password view is reshaped into a plain password
 * field in onViewCreated.
 */
package com.lannedor.mbank.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.response.LoginResponse;
import com.lannedor.mbank.view.PasswordValidationView;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.ApiCallback3;
import unnamed.AmountFormatter;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.ApiService;
import unnamed.NetworkUtils;
import unnamed.SettingManager;
import unnamed.TaskRunner;
import unnamed.ToastMessage;

public class LoginFragment extends AppPageFragment {
    private EditText usernameEdit;
    private Button loginButton;
    /**
     * Found in bindViews and configured in onViewCreated, so bindViews must have run before
     * onViewCreated reaches it.
     */
    private PasswordValidationView passwordView;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inInflater, ViewGroup container, Bundle savedInstanceState) {
        return inInflater.inflate(R.layout.page_login, container, false);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the extra button, icon and CVV2 row and caps the length from a resource integer,
        // leaving the shared view as a plain password field.
        passwordView.setVisibilityQaBtn(false);
        passwordView.setIconVisibilty(false);
        passwordView.setHint(getString(R.string.password_hint));
        passwordView.setMaxLength(getResources().getInteger(R.integer.mobile_bank_password_max_old));
        passwordView.setKeyboardMode(false);
        passwordView.setVisibilityCvv2(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard using the content view's window token so it does not stay open
        // once this page pauses.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    @Override
    protected void bindViews() {
        usernameEdit = (EditText) findViewById(R.id.edittext_username);
        passwordView = (PasswordValidationView) findViewById(R.id.edittext_set_password);
        loginButton = (Button) findViewById(R.id.button_login);
        // When the resource flag is false, a TextKeyListener replaces the key listener the
        // layout's input type set up for the username field.
        if (!getResources().getBoolean(R.bool.enable_edittext_input_type_for_username))
            usernameEdit.setKeyListener(TextKeyListener.getInstance());
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The editor listener returns true only for IME_ACTION_DONE, which submits; any other
        // action returns false so default handling continues.
        passwordView.getPasswordEt().setOnEditorActionListener((textView, id, keyEvent) -> onPasswordEditorAction(textView, id, keyEvent));
        loginButton.setOnClickListener(this::onLoginClick);
    }

    private boolean onPasswordEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("login", "password_edittext_ime_action_done", null));
            attemptLogin();
            return true;
        }
        return false;
    }

    private void onLoginClick(View view) {
        // The keyboard action and the button log different event names before the same
        // attemptLogin, so the two routes can be told apart.
        logEvent(CustomEvent.EventLoggingLevel.HIGH, new CustomEvent.CustomEvent("login", "login_button", null));
        attemptLogin();
    }

    @Override
    public int getTitleResId() {
        return 1009;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.login_according_to);
    }

    private void attemptLogin() {
        // Without a network the method returns before reading either field.
        if (!NetworkUtils.isNetworkAvailable(getActivity(),contentView))
            return;
        String username = this.usernameEdit.getText().toString().trim();
        // When convert_en_to_fa is set, the trimmed password passes through
        // AmountFormatter.convertEnToFa, and that converted form is what gets validated, sent and
        // saved.
        String password = getResources().getBoolean(R.bool.convert_en_to_fa) ? AmountFormatter.convertEnToFa(passwordView.getPasswordEt().getText().toString().trim()) : passwordView.getPasswordEt().getText().toString().trim();
        // Username is checked first; if it is blank that field is focused and marked and the
        // password is not checked at all.
        if (username.isEmpty()) {
            usernameEdit.requestFocus();
            usernameEdit.setError(getString(R.string.username_is_not_accepted_message));
            return;
        }
        if (password.isEmpty()) {
            passwordView.getPasswordEt().requestFocus();
            passwordView.getPasswordEt().setError(getString(R.string.username_is_not_accepted_message));
            return;
        }
        startProgress();
        LoginRequest.Builder builderLogin = new LoginRequest.Builder();
        builderLogin.username(username)
                .password(password)
                .mobileNumber(SettingManager.getInstance().getPinNumber())
                .cif(AuthenticationManager.getInstance().getCif());

        LoginRequest loginRequest = builderLogin.build();
        // The callback saves the username and password captured here, not the fields' current
        // text, so edits made while the request is pending are not stored.
        ApiClient.getInstance().getService(ApiService.class).login(loginRequest).enqueue(new ApiCallback3<LoginResponse>(getBaseActivity(), "login") {
            @Override
            public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                logEvent(new CustomEvent.LoginEvent( "login" ));
                // Register status and credentials are written only after a success or a
                // password-change reply, never before the request returns.
                SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE);
                AuthenticationManager.getInstance().setUsername(username);
                AuthenticationManager.getInstance().setGeneralPassword(password);
                activity.goBack();
            }

            @Override
            public void onPasswordChangeRequired(Call<LoginResponse> call, Response<LoginResponse> response) {
                SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE);
                AuthenticationManager.getInstance().setUsername(username);
                AuthenticationManager.getInstance().setGeneralPassword(password);
                Bundle bundle = new Bundle();
                bundle.putBoolean("set_password", true);
                bundle.putBoolean("login_mode", true);
                presenterHolder.openFragment(1027,bundle);
            }

            @Override
            public void onError(Call<LoginResponse> call, Response<LoginResponse> response, String errorCode) {
                // Base handling runs first; the extra toasts appear only for a non-null code
                // ending in ",9", so "a,9" matches while "9" or "a,19" do not.
                super.onError(call, response, errorCode);
                if (errorCode != null && errorCode.endsWith(",9")) {
                    new ToastMessage(getString(R.string.error_login_hint)).show(Toast.LENGTH_LONG);
                    scheduleErrorDialog();
                }
            }
        });
    }

    private void scheduleErrorDialog() {
        // The second message goes through TaskRunner and then runOnUiThread, so its toast is
        // created on the UI thread.
        TaskRunner.execute(this::postErrorToUi);
    }

    private void postErrorToUi() {
        activity.runOnUiThread(this::showLoginErrorDialog);
    }

    private void showLoginErrorDialog() {
        new ToastMessage(getString(R.string.password_change_inquiry_sms)).show(Toast.LENGTH_LONG);
    }
}
