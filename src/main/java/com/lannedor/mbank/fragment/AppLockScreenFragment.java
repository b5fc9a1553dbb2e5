/*
 * Shows the app lock screen and unlocks the host MainActivity when the typed password passes
 * PasswordUtil's check or a fingerprint callback reports success. onCreateView either resets and
 * relocks, when MainActivity.locked is set and app lock is enabled, or pops this page off the back
 * stack. onStart then either shows the fingerprint icon and starts listening, or forces the soft
 * keyboard onto the password field. setupListeners builds the fingerprint callback only when
 * fingerprint lock is enabled, and wires typing, the Done key, the login button and the icon. Back
 * needs two presses within two seconds, and the second one kills the process.
 */
package com.lannedor.mbank.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.util.PasswordUtil;

import unnamed.AppLockManager;
import unnamed.AppUtils;
import unnamed.DeviceUtil;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.BiometricHelper;
import unnamed.FingerprintCallback;
import unnamed.FingerprintDialogHelper;
import unnamed.SettingManager;
import unnamed.SnackUtil;

public class AppLockScreenFragment extends AppPageFragment {
    /**
     * Built in setupListeners only when fingerprint lock is enabled; otherwise it stays null and
     * is handed as is to the helpers in startFingerprintAuth.
     */
    private FingerprintCallback fingerprintCallback;

    private EditText passwordInput;
    private Button loginButton;
    private ImageView fingerprintIcon;

    private MainActivity mainActivity;

    /**
     * True for two seconds after a back press; a second press inside that window ends the process
     * in handleBackPress.
     */
    private boolean exitPending = false;

    @Override
    protected void bindViews() {
        passwordInput = findViewById(R.id.edtP);
        loginButton = findViewById(R.id.btn_login);
        fingerprintIcon = findViewById(R.id.iv_fingerPrint);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both static flags must hold for the lock to apply; otherwise the page pops itself but
        // still inflates and returns a view, since onCreateView must return one.
        if (MainActivity.locked && SettingManager.getInstance().isAppLockEnabled()) {
            verifyPassword();
        } else {
            getFragmentManager().popBackStack();
        }
        return inflater.inflate(R.layout.fragment_lock_screen, container, false);
    }

    private void verifyPassword() {
        // A null field counts as a failed check, so on the onCreateView path this always resets
        // the kept passwords and locks.
        if (passwordInput == null || !PasswordUtil.getInstance().checkPassword(passwordInput.getText().toString(), true)) {
            // Kept passwords are removed before AppLockManager locks, so the relock starts with
            // none of them held.
            AuthenticationManager.getInstance().removeAllPasswords();
            AppLockManager.getInstance().lock();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fingerprint is offered only from API 23 up, with the setting on and the fragment
        // attached; the icon is shown in that case, but listening starts at once only when
        // MainActivity.hasLocked is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SettingManager.getInstance().isFingerprintLockEnabled() && isAdded()) {
            fingerprintIcon.setVisibility(View.VISIBLE);
            if (MainActivity.hasLocked) startFingerprintAuth();
        } else {
            fingerprintIcon.setVisibility(View.GONE);
            // Forces the keyboard only for an empty field while hasLocked is set; requestFocus
            // comes last in the condition, so focus is taken only when the first two checks pass,
            // and the keyboard opens only if focus was actually taken.
            if (passwordInput.getText().toString().length() == 0 && MainActivity.hasLocked && passwordInput.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                imm.viewClicked(passwordInput);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each cleanup step has its own try, so a Throwable while dismissing the dialog does not
        // skip cancelling the signal, and neither one stops the keyboard from being hidden.
        try {
            FingerprintDialogHelper.dialog.dismiss();
        } catch (Throwable ignored) {
        }
        try {
            BiometricHelper.cancellationSignal.cancel();
        } catch (Throwable ignored) {
        }
        AppUtils.hideKeyboard(mainActivity);
    }

    private void startFingerprintAuth() {
        // Rechecks the lock because the icon click and the permission result call this too, not
        // just onStart.
        if (MainActivity.locked && SettingManager.getInstance().isAppLockEnabled()) {
            // Samsung devices where BiometricHelper reports availability use that helper with the
            // host activity; all others use FingerprintDialogHelper. In each branch, listening
            // starts only if init left the helper ready, and otherwise the method returns
            // silently.
            if (DeviceUtil.isSamsungDevice() && BiometricHelper.isAvailable(getContext())) {
                BiometricHelper samsungFingerprintDialog = BiometricHelper.create(mainActivity, fingerprintCallback);
                samsungFingerprintDialog.init();
                if (!samsungFingerprintDialog.isReady()) {
                    return;
                }
                samsungFingerprintDialog.startListening();
            } else {
                FingerprintDialogHelper fingerprintAuthDialog = FingerprintDialogHelper.create(fingerprintCallback);
                fingerprintAuthDialog.init();
                if (!fingerprintAuthDialog.isReady()) {
                    return;
                }
                fingerprintAuthDialog.startListening();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the code that onPermissionNeeded sends; only a grant of the first requested
        // permission restarts fingerprint authentication.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startFingerprintAuth();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void setupListeners() {
        super.setupListeners();
        if (SettingManager.getInstance().isFingerprintLockEnabled()) {
            fingerprintCallback = new FingerprintCallback() {
                @Override
                public void onSucceeded() {
                    mainActivity.onAppUnlocked();
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onPermissionNeeded() {
                    // Uses request code 1001, which onRequestPermissionsResult matches to restart
                    // listening.
                    requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, 1001);
                }

                @Override
                public void onReset() {

                }

                @Override
                public Activity getActivity() {
                    // Falls back to the MainActivity saved in onAttach when the fragment has no
                    // activity at that moment.
                    FragmentActivity result = AppLockScreenFragment.this.getActivity();
                    if (result == null) result = mainActivity;
                    return result;
                }

                @Override
                public void onHelp() {

                }

                @Override
                public void onDismiss() {

                }

                @Override
                public void onCancel() {

                }
            };
        }

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so a correct password unlocks as soon as its last
                // character is typed, with no need to press login.
                if (PasswordUtil.getInstance().checkPassword(s.toString(), true)) {
                    mainActivity.onAppUnlocked();
                }
            }
        });

        passwordInput.setOnEditorActionListener(this::onEditorAction);

        loginButton.setOnClickListener(this::onLoginClick);

        fingerprintIcon.setOnClickListener(this::onFingerprintIconClick);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Done action runs the same path as the login button; other actions return
        // false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            loginButton.callOnClick();
            return true;
        }
        return false;
    }

    private void onLoginClick(View view) {
        AppUtils.hideKeyboard(mainActivity);
        // On a wrong password, an error snack is shown and the field is cleared for another try.
        if (PasswordUtil.getInstance().checkPassword(passwordInput.getText().toString(), true)) {
            mainActivity.onAppUnlocked();
        } else {
            SnackUtil.show(getContext(), this.contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.password_not_correct));
            passwordInput.setText("");
        }
    }

    private void onFingerprintIconClick(View view) {
        startFingerprintAuth();
    }

    @Override
    public boolean handleBackPress() {
        // Example: the first press sets the flag, shows the hint for 1500 ms and schedules a reset
        // at 2000 ms; a second press before that reset kills the process. It always returns true,
        // so back never navigates away from the lock screen.
        if (exitPending) android.os.Process.killProcess(android.os.Process.myPid());
        exitPending = true;
        SnackUtil.show(mainActivity, this.contentView, 1500, SnackType.NORMAL, getString(R.string.back_hint));
        new Handler().postDelayed(this::resetExitFlag, 2000);
        return true;
    }

    private void resetExitFlag() {
        exitPending = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other context throws ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.app_name);
    }

    @Override
    public CharSequence getFooterText() {
        return "";
    }
}
