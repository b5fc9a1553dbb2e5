/*
 * Settings screen that shows stored preferences on switches and writes user changes back through
 * SettingManager and PreferenceStore. A row click flips its switch, and the switch's
 * checked-change listener then saves the value or starts a longer flow. These flows are
 * app-password setup or removal through dialogs, cloud registration through authentication and a
 * cloud-info request, and push-device activation or deactivation. Most listeners share the uiReady
 * flag, which is false during initial setup and short programmatic refreshes, so loading a switch
 * from storage does not repeat its side effect. A failed or cancelled flow puts its switch back,
 * and with uiReady true that reset runs the listener again.
 */
package com.lannedor.mbank.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.CloudInfoRequest;
import com.lannedor.mbank.network.request.CloudInfoResponse;
import com.lannedor.mbank.network.request.DisableDefaultPushReceiverDeviceRequest;
import com.lannedor.mbank.network.response.DisablePushReceiverDeviceResponse;
import com.lannedor.mbank.notification.AdaNotificationReceiver;
import com.lannedor.mbank.notification.PushActiveDeviceMode;
import com.lannedor.mbank.notification.PushDecision;
import com.lannedor.mbank.util.PasswordUtil;
import com.lannedor.mbank.view.CustomTextView;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.Analytics;
import unnamed.ApiCallback3;
import unnamed.PreferenceStore;
import unnamed.AppUtils;
import com.lannedor.mbank.common.AuthenticationManager;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import com.lannedor.mbank.interfaces.PasswordDialogListener;
import com.lannedor.mbank.view.dialogs.EnterPasswordBottomDialog;
import unnamed.CloudInfoService;
import unnamed.CloudApiProvider;
import unnamed.AesCipher;
import unnamed.DeviceConfig;
import unnamed.DeviceUtil;
import unnamed.NetworkUtils;
import unnamed.OptionsDialog;
import unnamed.PushDeviceService;
import unnamed.MBankConfig;
import unnamed.PushApiProvider;
import unnamed.BiometricHelper;
import unnamed.SecondaryOptionsDialog;
import unnamed.SettingManager;
import unnamed.SettingsListener;
import unnamed.SettingsPasswordDialog;
import unnamed.SnackUtil;
import unnamed.CouchbaseSyncManager;

/**
 * Settings page that keeps each switch in step with SettingManager or PreferenceStore. Many switch
 * listeners act only when uiReady is true, so code that sets a switch while uiReady is true also
 * runs that switch's side effects.
 */
public class SettingFragment extends AppPageFragment implements AuthenticationListener
{
    private SwitchCompat cloudSwitch;
    private SwitchCompat backupSwitch;
    private SwitchCompat passwordSwitch;
    private SwitchCompat optionSwitch;
    private View changePasswordRow;
    private View backupRow;
    private View optionRow;
    private OptionsDialog changePasswordDialog;
    private View secondaryDialogRow;
    private SettingsListener settingsListener;
    private SecondaryOptionsDialog secondaryDialog;
    private View passwordRow;
    private SwitchCompat fingerprintSwitch;
    private SwitchCompat pushSwitch;
    private View pushRow;
    /**
     * Set true only by enableAfterDelay and by the refreshPushState callback. While false, the
     * backup, option, cloud and push listeners and applyPasswordSetting do nothing. The
     * fingerprint listener never checks it.
     */
    private boolean uiReady;
    private View passwordChangeRow;
    private View fingerprintRow;
    private CustomTextView primaryLabel;
    private CustomTextView secondaryLabel;
    private View cloudRow;
    private SettingsPasswordDialog passwordDialog;
    private PasswordDialogListener passwordCheckListener;
    /**
     * Read from the "set_app_password" argument. When true, enableAfterDelay turns the password
     * switch on and runs the password flow once the page is interactive.
     */
    private boolean setAppPasswordRequested = false;

    @Override
    public void onCardInformationNotComplete(int fingerPrintStatus, long userData)
    {
        
    }

    @Override
    public void onRegisterNotComplete(int fingerPrintStatus, long userData, AppPageFragment fragment)
    {
        // The only reaction to this callback is the generic request-error snackbar. The
        // fingerprint status and user data are not used.
        SnackUtil.showRequestError(this);
    }

    @Override
    protected void readArguments()
    {
        super.readArguments();
        // With no arguments bundle, setAppPasswordRequested keeps its default of false.
        if (getArguments() == null)
            return;
        setAppPasswordRequested = getArguments().getBoolean("set_app_password", false);
    }

    @Override
    public CharSequence getTitleText()
    {
        return getString(R.string.setting);
    }

    @Override
    public int getTitleResId()
    {
        return 1017;
    }

    @Override
    public CharSequence getFooterText()
    {
        return "";
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.setting_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Switch callbacks are ignored until the initial state has been applied
        uiReady = false;
        // The 500 ms post means every setChecked call below runs while uiReady is false. Those
        // loads change the switches without registering cloud, toggling push or opening password
        // dialogs. enableAfterDelay then opens the listeners.
        new Handler().postDelayed(this::enableAfterDelay, 500);
        super.onViewCreated(view, savedInstanceState);

        DeviceConfig deviceConfig = PreferenceStore.getDeviceConfig(MBankApplication.instance.getResources());
        // The stored registration flag is nullable. A null keeps the field's default of false,
        // which leaves the password row visible.
        if (deviceConfig.isRegistered() != null) {
            isRegistered = deviceConfig.isRegistered();
        }

        cloudSwitch.setChecked(PreferenceStore.isClubEnabled());
        backupSwitch.setChecked(SettingManager.getInstance().isTokenEnabled());
        passwordSwitch.setChecked(SettingManager.getInstance().isAutoLoginEnabled());
        // onFingerprintChanged does not check uiReady. If the stored flag is true but no
        // fingerprint can be used, the flag is reset to false here.
        fingerprintSwitch.setChecked(SettingManager.getInstance().isFingerprintLockEnabled());
        optionSwitch.setChecked(SettingManager.getInstance().isPasswordSaved());
        // This runs after the switches are loaded, so the password-change and fingerprint rows and
        // the label colours match the stored auto-login state. When auto-login is off, it also
        // unchecks the fingerprint switch.
        updatePasswordViews(SettingManager.getInstance().isAutoLoginEnabled());
        onPasswordStateChanged(SettingManager.getInstance().isAutoLoginEnabled() && SettingManager.getInstance().isAppLockEnabled());

        // Fingerprint support is only checked from API 23 (M) up, so older devices never see the
        // row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            fingerprintRow.setVisibility(View.GONE);
        }

        passwordRow.setVisibility(isRegistered ? View.GONE : View.VISIBLE);
    }

    private boolean isRegistered = false;

    /**
     * Runs 500 ms after view creation. The password switch is set and applyPasswordSetting is
     * called directly because setChecked does not fire the switch's click listener, which is what
     * normally starts the password flow.
     */
    private void enableAfterDelay()
    {
        uiReady = true;
        if (setAppPasswordRequested)
        {
            passwordSwitch.setChecked(true);
            applyPasswordSetting();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        PushActiveDeviceMode activeDeviceMode = PreferenceStore.getPushActiveDeviceMode();
        // On the first resume uiReady is still false, so this is only display. On later resumes
        // uiReady is true, but the value matches the stored mode, so onPushChanged sees no
        // difference. With CURRENT_ACTIVE, checked=true skips activation, and with any other mode,
        // checked=false skips deactivation.
        pushSwitch.setChecked(activeDeviceMode == PushActiveDeviceMode.CURRENT_ACTIVE);
        refreshPushState();
    }

    private void refreshPushState()
    {
        // Asks PushIntroAppFragment for the current device mode. On success the switch is
        // re-synced from whatever mode it stored.
        PushIntroAppFragment.fetchDeviceMode(getContext(), true, new PushIntroAppFragment.DeviceRegistrationCallback()
        {
            @Override
            public void onSuccess()
            {
                // The callback can arrive after the fragment is detached, and then the switches
                // must not be touched.
                if (SettingFragment.this.isAdded())
                {
                    // uiReady is cleared so the programmatic setChecked cannot start registration
                    // or deactivation. It is restored 100 ms later, after the listener call has
                    // finished.
                    uiReady = false;
                    pushSwitch.setChecked(PreferenceStore.getPushActiveDeviceMode() == PushActiveDeviceMode.CURRENT_ACTIVE);
                    new Handler().postDelayed(this::markUiReady, 100);
                }
            }

            private void markUiReady()
            {
                uiReady = true;
            }

            @Override
            public void onFail()
            {
            }
        });
    }

    @Override
    public boolean handleBackPress()
    {
        return super.handleBackPress();
    }

    private boolean isActivationAllowed(MBankConfig pushSettings)
    {
        // Both getResourceConfig and its flag must be present and TRUE. A null config, a null
        // resource config or a null or false flag all yield false.
        return pushSettings != null && pushSettings.getResourceConfig(getResources()) != null &&
               pushSettings.getResourceConfig(getResources()).isCloudEnabled() == Boolean.TRUE;
    }

    private boolean isTransferAllowed(MBankConfig pushSettings)
    {
        return pushSettings != null && pushSettings.getResourceConfig(getResources()) != null &&
               pushSettings.getResourceConfig(getResources()).isPushEnabled() == Boolean.TRUE;
    }

    @Override
    protected void bindViews()
    {
        backupRow = findViewById(R.id.backup);
        optionRow = findViewById(R.id.option_setting_linear);
        changePasswordRow = findViewById(R.id.change_password);
        secondaryDialogRow = findViewById(R.id.secondary_dialog);
        passwordRow = findViewById(R.id.password_linear);
        passwordChangeRow = findViewById(R.id.password_change_linear);
        fingerprintRow = findViewById(R.id.fingerprint_linear);

        backupSwitch = (SwitchCompat) findViewById(R.id.backup_switch);
        passwordSwitch = (SwitchCompat) findViewById(R.id.password_switch);
        fingerprintSwitch = (SwitchCompat) findViewById(R.id.fingerprint_switch);
        optionSwitch = (SwitchCompat) findViewById(R.id.option_setting_switch);
        pushSwitch = (SwitchCompat) findViewById(R.id.push_switch);
        pushRow = findViewById(R.id.push_row);
        cloudSwitch = (SwitchCompat) findViewById(R.id.cloud_switch);
        cloudRow = findViewById(R.id.cloud_row);
        // When sync is unavailable, the whole parent container of the cloud row and its divider
        // are hidden. The cloud switch still exists, but the user cannot reach it.
        if (!CouchbaseSyncManager.isAvailable())
        {
            View syncSettingContainer = (View) cloudRow.getParent();
            syncSettingContainer.setVisibility(View.GONE);
            findViewById(R.id.divider_sync).setVisibility(View.GONE);
        }

        primaryLabel = (CustomTextView) findViewById(R.id.password_primary_text_view);
        secondaryLabel = (CustomTextView) findViewById(R.id.password_secondary_text_view);

        if (!getResources().getBoolean(R.bool.canShowSetting))
        {
            optionRow.setVisibility(View.GONE);
        }
        MBankConfig pushSettings = PreferenceStore.getMbankConfig();
        // The push row appears if activation is allowed. It also appears if another device
        // currently holds push and transfer is allowed, so the user can move push to this device.
        boolean isAccessibleForInit = isActivationAllowed(pushSettings)
                || (PreferenceStore.getPushActiveDeviceMode() == PushActiveDeviceMode.OTHER_ACTIVE && isTransferAllowed(pushSettings));
        if (!isAccessibleForInit)
        {
            pushRow.setVisibility(View.GONE);
            findViewById(R.id.push_divider).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupListeners()
    {
        super.setupListeners();
        // Each row click only flips its switch. The real work happens in the matching
        // checked-change listener, so a tap on the row and a tap on the switch take the same path.
        backupRow.setOnClickListener(v -> toggleBackupSwitch(v));
        optionRow.setOnClickListener(v -> toggleOptionSwitch(v));
        pushRow.setOnClickListener(v -> togglePushSwitch(v));
        cloudRow.setOnClickListener(v -> toggleCloudSwitch(v));
        backupSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBackupChanged(buttonView, isChecked));
        optionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onOptionChanged(buttonView, isChecked));
        cloudSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCloudChanged(buttonView, isChecked));
        pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPushChanged(buttonView, isChecked));
        changePasswordRow.setOnClickListener(v -> showChangePasswordDialog(v));
        secondaryDialogRow.setOnClickListener(v -> showSecondaryDialog(v));
        passwordRow.setOnClickListener(v -> togglePasswordSwitch(v));
        // The password switch uses a click listener for its logic instead of its checked-change
        // listener. Programmatic setChecked calls, such as restoring the switch after a wrong
        // password, therefore do not reopen the password dialogs.
        passwordSwitch.setOnClickListener(v -> onPasswordRowClick(v));
        passwordSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordCheckedChanged(buttonView, isChecked));
        fingerprintRow.setOnClickListener(v -> toggleFingerprintSwitch(v));
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFingerprintChanged(buttonView, isChecked));
        passwordChangeRow.setOnClickListener(v -> showPasswordDialog(v));

        passwordCheckListener = new PasswordDialogListener()
        {
            @Override
            public void onOkButtonClicked(String password)
            {
                // The user is confirming the switch-off of the app password. The correct password
                // clears the stored password, the encrypted API key and auto-login, then greys out
                // and hides the dependent rows. updatePasswordViews(false) also unchecks
                // fingerprint, which stores false.
                if (PasswordUtil.getInstance().checkPassword(password, true))
                {
                    PasswordUtil.getInstance().clearStoredPassword();
                    SettingManager.getInstance().clearEncryptedApiKey();
                    SettingManager.getInstance().setAutoLoginEnabled(false);
                    updatePasswordViews(false);
                } else
                {
                    SnackUtil.show(getActivity(), getView(), Snackbar.LENGTH_LONG, SnackType.ERROR,
                            getString(R.string.old_password_not_correct));
                    // On a wrong password the switch is put back on and nothing stored changes.
                    // This setChecked does not call applyPasswordSetting, so no new dialog opens.
                    passwordSwitch.setChecked(true);
                }
            }

            @Override
            public void onDialogCanceled()
            {
                // Cancelling the confirmation with any API key still stored means the password
                // stays in force, so the switch is re-checked and app lock is set on.
                if (SettingManager.getInstance().hasApiKey() || SettingManager.getInstance().hasEncryptedApiKey())
                {
                    if (!passwordSwitch.isChecked())
                    {
                        passwordSwitch.setChecked(true);
                        SettingManager.getInstance().setAppLockEnabled(true);
                    }

                }
            }
        };

        settingsListener = new SettingsListener()
        {
            @Override
            public void onPasswordOptionChanged(boolean isChecked)
            {
                SettingManager.getInstance().setPasswordSaved(isChecked);
            }

            @Override
            public void onPasswordSet(String newPassword)
            {
                // Before a new password is saved, an existing stored password is cleared when an
                // API key exists. Saving then turns auto-login on.
                if (SettingManager.getInstance().hasApiKey())
                    PasswordUtil.getInstance().clearStoredPassword();
                SettingManager.getInstance().savePassword(newPassword);
                SettingManager.getInstance().setAutoLoginEnabled(true);
            }

            @Override
            public void onPasswordDialogCancelled()
            {
                // Cancelling setup with no API key of either kind means no password exists. A
                // switch the user just turned on is reverted and app lock is stored as off.
                if (!SettingManager.getInstance().hasApiKey() && !SettingManager.getInstance().hasEncryptedApiKey())
                {
                    if (passwordSwitch.isChecked())
                    {
                        passwordSwitch.setChecked(false);
                        SettingManager.getInstance().setAppLockEnabled(false);
                    }
                }
            }

            @Override
            public void onFontSizeChanged(FontSize fontSize)
            {
                SettingManager.getInstance().setFontSize(fontSize);
            }

            @Override
            public void onDisplayOptionChanged(boolean isChecked)
            {
                SettingManager.getInstance().setBalanceVisible(isChecked);
            }

            @Override
            public void onAlertOptionChanged(boolean isChecked)
            {
                SettingManager.getInstance().setOrderDetailVisible(isChecked);
            }

            @Override
            public void onPrivacyOptionChanged(boolean isChecked)
            {
                SettingManager.getInstance().setLastTransactionVisible(isChecked);
            }

            @Override
            public void onShortcutOptionChanged(boolean isChecked)
            {
                SettingManager.getInstance().setTileAnimationEnabled(isChecked);
            }

            @Override
            public void onSoundOptionChanged(boolean isChecked)
            {
                SettingManager.getInstance().setSoundOption(isChecked);
            }
        };
    }

    private void toggleBackupSwitch(View v)
    {
        backupSwitch.setChecked(!backupSwitch.isChecked());
    }

    private void toggleOptionSwitch(View v)
    {
        optionSwitch.setChecked(!optionSwitch.isChecked());
    }

    private void togglePushSwitch(View v)
    {
        pushSwitch.setChecked(!pushSwitch.isChecked());
    }

    private void toggleCloudSwitch(View v)
    {
        cloudSwitch.setChecked(!cloudSwitch.isChecked());
    }

    private void onBackupChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (uiReady)
        {
            SettingManager.getInstance().setTokenEnabled(isChecked);
        }
    }

    private void onOptionChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (uiReady)
        {
            SettingManager.getInstance().setPasswordSaved(isChecked);
        }
    }

    private void onCloudChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Without this guard, loading the stored club flag in onViewCreated would start
        // registration or clear credentials.
        if (!uiReady)
            return;

        if (isChecked)
        {
            registerCloudAccount();
        }
        else
        {
            onCloudUnregistered();
        }
    }

    private void onPushChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (uiReady)
        {
            if (isChecked)
            {
                // Turning push on does nothing if this device is already CURRENT_ACTIVE. Otherwise
                // an earlier ACCEPT decision goes straight to device registration, and any other
                // decision opens the permission page.
                if (PreferenceStore.getPushActiveDeviceMode() != PushActiveDeviceMode.CURRENT_ACTIVE)
                {
                    if (PreferenceStore.getPushDecision() == PushDecision.ACCEPT)
                    {
                        showPushIntro();
                    }
                    else
                    {
                        requestPushPermission();
                    }
                }
            }
            else
            {
                // Turning push off only calls the server when this device is the active one. In
                // any other mode the switch change is just visual.
                if (PreferenceStore.getPushActiveDeviceMode() == PushActiveDeviceMode.CURRENT_ACTIVE)
                {
                    disableDefaultPushDevice();
                }
            }
        }
    }

    private void showChangePasswordDialog(View v)
    {
        // Changes made in this dialog reach storage through settingsListener, for example the
        // password-saved option and font size.
        changePasswordDialog = new OptionsDialog(getActivity(), 2131493048,
                true, settingsListener);
        changePasswordDialog.show();
    }

    private void showSecondaryDialog(View v)
    {
        secondaryDialog = new SecondaryOptionsDialog(getActivity(), 2131493293,
                true, settingsListener);
        secondaryDialog.show();
    }

    /**
     * A row click flips the switch and then runs the flow. This mirrors a direct tap on the
     * switch, where the widget flips itself before onPasswordRowClick runs.
     */
    private void togglePasswordSwitch(View v)
    {
        passwordSwitch.setChecked(!passwordSwitch.isChecked());
        applyPasswordSetting();
    }

    public void applyPasswordSetting()
    {
        if (uiReady)
        {
            if (passwordSwitch.isChecked())
            {
                // Auto-login is turned on directly only when both the plain and the encrypted API
                // key exist. Otherwise a password dialog collects a new password, which
                // onPasswordSet saves, or onPasswordDialogCancelled reverts the switch.
                if (SettingManager.getInstance().hasApiKey() && SettingManager.getInstance()
                        .hasEncryptedApiKey())
                {
                    SettingManager.getInstance().setAutoLoginEnabled(true);
                } else
                {
                    passwordDialog = new SettingsPasswordDialog(activity, 2131493244,
                            true, settingsListener, contentView, false);
                    passwordDialog.show();
                }
                // The dependent rows are shown right away, before the dialog result. A later
                // cancel unchecks the switch, and onPasswordCheckedChanged then hides them again.
                updatePasswordViews(passwordSwitch.isChecked());
            } else
            {
                // Turning the switch off needs the current password only when auto-login is on. If
                // it is already off, the switch simply stays unchecked and nothing stored changes.
                if (SettingManager.getInstance().isAutoLoginEnabled())
                {
                    new EnterPasswordBottomDialog(getActivity(), 2131493144,
                            true, passwordCheckListener).show();
                }
            }
        }
    }

    private void onPasswordCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Runs on every check change, even while uiReady is false. Unchecking hides the rows at
        // once, while checking leaves their visibility to updatePasswordViews.
        if (!isChecked)
        {
            passwordChangeRow.setVisibility(View.GONE);
            fingerprintRow.setVisibility(View.GONE);
        }
    }

    private void onPasswordRowClick(View v)
    {
        applyPasswordSetting();
    }

    private void toggleFingerprintSwitch(View v)
    {
        fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
    }

    private void onFingerprintChanged(CompoundButton buttonView, boolean isChecked)
    {
        // This is the only listener that ignores uiReady. Turning it on without a usable
        // fingerprint stores false, offers a Settings action and unchecks the switch. That uncheck
        // re-enters here with false and stores false again through the else branch.
        if (isChecked && !isFingerprintAvailable(getContext()))
        {
            SnackUtil.show(MBankApplication.instance, getView(), Snackbar.LENGTH_LONG, SnackType.NORMAL,
                    getString(R.string.finger_print_not_set_up), getString(R.string.settings),
                    v -> openSecuritySettings(v), null);
            SettingManager.getInstance().setFingerprintLockEnabled(false);
            fingerprintSwitch.setChecked(false);
        } else
        {
            SettingManager.getInstance().setFingerprintLockEnabled(isChecked);
        }
    }

    private void openSecuritySettings(View view)
    {
        // Opens the system security settings so the user can enroll a fingerprint. The result code
        // is not handled here.
        startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 0);
    }

    public static boolean isFingerprintAvailable(@NonNull Context context)
    {
        boolean isAvailable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Samsung devices are checked through BiometricHelper first. If that reports
            // unavailable, or on any other maker, FingerprintManager decides.
            if (DeviceUtil.isSamsungDevice() && BiometricHelper.isAvailable(context))
            {
                isAvailable = true;
            } else
            {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(
                        Context.FINGERPRINT_SERVICE);
                if (fingerprintManager != null)
                {
                    // Any exception from the enrollment query, such as a missing permission or
                    // hardware service, is treated as no fingerprint available.
                    try
                    {
                        isAvailable = fingerprintManager.hasEnrolledFingerprints();
                    } catch (Exception e)
                    {
                        isAvailable = false;
                    }
                }
            }
        }
        return isAvailable;
    }

    private void showPasswordDialog(View v)
    {
        // Changing the password is only allowed while auto-login is on. Otherwise the click is
        // ignored.
        if (!SettingManager.getInstance().isAutoLoginEnabled())
            return;
        passwordDialog = new SettingsPasswordDialog(activity, 2131493244,
                true, settingsListener, contentView, false);
        passwordDialog.show();
    }

    private void updatePasswordViews(boolean isChecked)
    {
        // The rows are shown first and hidden again below when unchecked. Fingerprint is only
        // shown on API 23 and up, because onViewCreated hides it on older devices.
        passwordChangeRow.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            fingerprintRow.setVisibility(View.VISIBLE);
        }
        primaryLabel.setTextColor(getResources().getColor(isChecked ? R.color.colorPrimaryDark : R.color.dark_button_disable));
        secondaryLabel.setTextColor(getResources().getColor(isChecked ? R.color.colorPrimaryDark : R.color.dark_button_disable));
        if (!isChecked)
        {
            // Unchecking fingerprint here runs onFingerprintChanged(false), which stores the
            // fingerprint lock as off whenever the app password is off.
            fingerprintSwitch.setChecked(false);
            passwordChangeRow.setVisibility(View.GONE);
            fingerprintRow.setVisibility(View.GONE);
        }
        // Fingerprint can only be toggled while the app password is on, which matches the
        // greyed-out label colours set above.
        fingerprintSwitch.setEnabled(isChecked);
        fingerprintSwitch.setClickable(isChecked);
    }

    private void onPasswordStateChanged(boolean isEnable)
    {
    }

    private void registerCloudAccount()
    {
        // Cloud needs a completed registration. Otherwise the user is told to register and the
        // switch is unchecked, which with uiReady true also clears the club flag and credentials
        // through onCloudUnregistered.
        if (!SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.COMPLETE))
        {
            SnackUtil.showRegisterRequired(getActivity(), contentView, presenterHolder);
            resetCloudState();
            return;
        }

        // checkConnection receives contentView, and its false result just resets the switch. The
        // authentication result returns to onAuthenticationComplete under request id 1111.
        if (NetworkUtils.checkConnection(getContext(), contentView))
        {
            AuthenticationManager.getInstance().generalAuthentication(this, 1111, false);
        }
        else
        {
            resetCloudState();
        }
    }

    @Override
    public void onAuthenticationComplete(int requestId, BaseRequest.Builder userInfo, long userData)
    {
        // Only request id 1111 (the cloud flow) is handled. Other ids are ignored.
        switch (requestId)
        {
            case 1111:
                requestCloudInfo(userInfo);
                break;
        }
    }

    private void requestCloudInfo(BaseRequest.Builder userInfo)
    {
        CloudInfoService cloudInfoService = CloudApiProvider.getInstance().create(CloudInfoService.class);

        CloudInfoRequest request = new CloudInfoRequest.Builder(userInfo).build();
        Call<CloudInfoResponse> call = cloudInfoService.getInformation(request);

        // The progress indicator is started before the call is queued. Stopping it is left to the
        // ApiCallback3 base methods that each override calls via super.
        startProgress();
        call.enqueue(new ApiCallback3<CloudInfoResponse>(activity, "get_cloud_user", true)
        {
            @Override
            public void onSuccessResponse(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response)
            {
                CloudInfoResponse responseBody = response.body();
                if (responseBody != null)
                {
                    String password = responseBody.getPassword();
                    if (password != null)
                    {
                        // The returned password is AES-decrypted with a key built from the API
                        // key's bytes. A null password skips decryption and is stored as null.
                        SecretKeySpec secretKeySpec = new SecretKeySpec(BaseRequest.getAPIKey().getBytes(),
                                "AES");
                        password = AesCipher.decrypt(secretKeySpec, password, true);

                    }
                    // The username and password are stored before they are checked. If either is
                    // empty, showCloudError resets the switch, and with uiReady true
                    // onCloudUnregistered sets both back to null.
                    PreferenceStore.setClientUsername(responseBody.getUsername());
                    PreferenceStore.setClientPassword(password);
                    if (!TextUtils.isEmpty(responseBody.getUsername()) && !TextUtils.isEmpty(password))
                    {
                        onCloudRegistered();
                        return;
                    }
                    // A body without a usable username and password shows the server's error
                    // message. A null message falls back to the generic error text.
                    showCloudError(responseBody.getErrorMessage());
                    return;
                }
                showCloudError(null);
            }

            @Override
            public void onErrorResponse(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response)
            {
                super.onErrorResponse(call, response);
                showCloudError(null);
            }

            @Override
            public void onUnauthorizedResponse(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response)
            {
                super.onUnauthorizedResponse(call, response);
                // Unauthorized, cancelled, forbidden and network-failure results only reset the
                // switch without this fragment's own snackbar. Error and server-error results also
                // show the generic error through showCloudError.
                resetCloudState();
            }

            @Override
            public void onRequestCanceled(Call<CloudInfoResponse> call)
            {
                super.onRequestCanceled(call);
                resetCloudState();
            }

            @Override
            public void onForbiddenResponse(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response)
            {
                super.onForbiddenResponse(call, response);
                resetCloudState();
            }

            @Override
            public void onServerErrorResponse(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response, String serverResponse)
            {
                super.onServerErrorResponse(call, response, serverResponse);
                showCloudError(null);
            }

            @Override
            public void onNetworkFailure(Call<CloudInfoResponse> call, Throwable throwable)
            {
                super.onNetworkFailure(call, throwable);
                resetCloudState();
            }

            private void showCloudError(String message)
            {
                // The snackbar is skipped once the fragment is detached, but resetCloudState still
                // runs so the stored club flag is cleared.
                if (SettingFragment.this.isAdded())
                    SnackUtil.show(SettingFragment.this.getContext(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                            message == null ? getString(R.string.error_occurred) : message);
                resetCloudState();
            }
        });
    }

    private void resetCloudState()
    {
        // Unchecking the switch while attached and uiReady triggers onCloudChanged(false), which
        // stops sync and clears credentials. When detached, only the club flag below is cleared.
        if (isAdded())
        {
            cloudSwitch.setChecked(false);
        }

        if (PreferenceStore.isClubEnabled())
        {
            PreferenceStore.setClubEnabled(false);
        }
    }

    private void onCloudRegistered()
    {
        PreferenceStore.setClubEnabled(true);
        if (isAdded())
        {
            SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_LONG, SnackType.INFO, getString(R.string.cloud_registered_success));
        }
        // After registration, contact sync is stored as off before sync starts, and the
        // registration is reported to analytics.
        PreferenceStore.setContactSyncEnabled(false);
        CouchbaseSyncManager.startSyncIfAllowed();
        Analytics.trackCloudRegistration();
    }

    private void onCloudUnregistered()
    {
        PreferenceStore.setClubEnabled(false);
        CouchbaseSyncManager.stopSync();
        PreferenceStore.setClientPassword(null);
        PreferenceStore.setClientUsername(null);
    }

    private void disableDefaultPushDevice()
    {

        // The request identifies this device by the last ten digits of the mobile number, the
        // secondary password as public key, and the device id.
        DisableDefaultPushReceiverDeviceRequest disableDefaultPushReceiverDeviceRequest = (DisableDefaultPushReceiverDeviceRequest) new DisableDefaultPushReceiverDeviceRequest
                .Builder()
                .mobile(AdaNotificationReceiver.getLastTenDigits())
                .publicKey(SettingManager.getInstance().getSecondaryPassword())
                .deviceId(AppUtils.getDeviceId(activity))
                .build();
        PushApiProvider.getInstance().create(PushDeviceService.class)
                .disableDefaultDevice(disableDefaultPushReceiverDeviceRequest)
                .enqueue(new Callback<DisablePushReceiverDeviceResponse>()
                {
                    @Override
                    public void onResponse(Call<DisablePushReceiverDeviceResponse> call,
                                           Response<DisablePushReceiverDeviceResponse> response)
                    {
                        DisablePushReceiverDeviceResponse disablePushReceiverDeviceResponse =
                                response.body();
                        if (disablePushReceiverDeviceResponse != null)
                        {
                            // An empty error message means success, and the mode is stored as
                            // NO_ACTIVE. Any message is shown indefinitely and the switch is
                            // re-checked. That re-check runs onPushChanged(true), which does
                            // nothing because the stored mode is still CURRENT_ACTIVE.
                            if (TextUtils.isEmpty(disablePushReceiverDeviceResponse.getPersianErrorMessage()))
                            {
                                PreferenceStore.setPushActiveDeviceMode(PushActiveDeviceMode.NO_ACTIVE);
                                SnackUtil.show(activity, contentView, Snackbar.LENGTH_SHORT, SnackType.INFO,
                                        activity.getString(R.string.DEACTIVATION_SUCCESS_MESSAGE));

                            } else
                            {
                                SnackUtil.show(activity, contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR,
                                        disablePushReceiverDeviceResponse.getPersianErrorMessage());
                                pushSwitch.setChecked(true);
                            }
                        } else
                        {
                            SnackUtil.show(activity, contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR,
                                    activity.getString(R.string.unknown_error));
                            pushSwitch.setChecked(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<DisablePushReceiverDeviceResponse> call, Throwable t)
                    {
                        // Both timeout types get the socket-timeout message and anything else gets
                        // the unknown-error text. In every failure case the switch goes back on,
                        // as in the error branch above.
                        if (t instanceof TimeoutException || t instanceof SocketTimeoutException)
                        {
                            SnackUtil.show(activity, contentView, Snackbar.LENGTH_INDEFINITE,
                                    SnackType.ERROR, activity.getString(R.string.SOCKET_TIMEOUT_EXCEPTION));
                        } else
                        {
                            SnackUtil.show(activity, contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR,
                                    activity.getString(R.string.unknown_error));
                        }
                        pushSwitch.setChecked(true);
                    }
                });
    }

    private void requestPushPermission()
    {
        // Opens page 1039 when no ACCEPT decision is stored. The switch stays checked while that
        // page is shown.
        activity.openPage(1039);
    }

    private void showPushIntro()
    {
        PushIntroAppFragment.registerDefaultDevice(activity, contentView, new PushIntroAppFragment.DeviceRegistrationCallback()
        {
            @Override
            public void onSuccess()
            {

            }

            @Override
            public void onFail()
            {
                // A failed registration unchecks the switch when still attached. Because the mode
                // is not CURRENT_ACTIVE on this path, onPushChanged(false) makes no server call.
                if (isAdded())
                    pushSwitch.setChecked(false);
            }
        });
    }
}
