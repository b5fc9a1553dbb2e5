/*
 * Drives the settings screen. initViews finds the theme radios, switches and rows, bindListeners
 * attaches their handlers, onViewCreated seeds their states from PreferenceStore and
 * SettingManager, and the handlers write user changes back. Every checked-change handler first
 * checks the shared listenersEnabled flag. Code clears the flag while it sets switches itself and
 * restores it with a delayed Handler post, so seeding states does not write preferences or
 * recreate the activity. Turning the cloud switch on runs a chain: setCloudEnabled checks
 * registration and connectivity, AuthenticationManager calls back onAuthenticationComplete with
 * code 1111, fetchCloudInfo fetches and stores credentials, and enableCloud starts sync on a
 * worker thread. The push switch registers this device, opens another screen or sends a disable
 * request, and failed requests put the switch back.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.lannedor.mbank.MBankApplication;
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
import com.lannedor.mbank.fragment.PushIntroAppFragment;
import com.lannedor.mbank.sina.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends BaseFragment implements AuthenticationListener {

    public SwitchCompat tomanSwitch;
    public SwitchCompat passwordSaveSwitch;
    public SwitchCompat pushReceiverSwitch;
    public View tomanContainer;
    public View passwordSaveContainer;
    public View pushReceiverContainer;
    public View fontSizeContainer;
    public View widgetManagementContainer;
    public RadioButton systemThemeRadio;
    public RadioButton lightThemeRadio;
    public RadioButton darkThemeRadio;
    /**
     * Each click on the font size or widget row builds a new dialog and replaces the reference
     * held in one of these two fields.
     */
    public FontSizeDialog fontSizeDialog;
    public WidgetManagementDialog widgetManagementDialog;
    /**
     * Created in bindListeners and shared by both dialogs, so it is null until bindListeners has
     * run.
     */
    public PasswordSettingsCallback settingsListener;
    /**
     * Gate read by every checked-change handler; while false, setChecked calls made by this class
     * change only the widget and write no preference.
     */
    public boolean listenersEnabled;
    public View cloudSwitchContainer;
    public SwitchCompat cloudSwitch;
    public SwitchCompat unsavedContactsSwitch;
    public ProgressBar cloudProgress;
    public View unsavedContactsContainer;

    @Override
    public int getScreenId() {
        return 1017;
    }

    @Override
    public CharSequence getToolbarTitle() {
        return getString(R.string.setting);
    }

    @Override
    public CharSequence getSubtitle() {
        return "";
    }

    @Override
    public boolean isBackHandled() {
        return super.isBackHandled();
    }

    /**
     * After PushIntroAppFragment.fetchDeviceMode succeeds, applies the stored push mode to
     * pushReceiverSwitch with handlers muted.
     */
    public final void syncCloudState() {
        PushIntroAppFragment.fetchDeviceMode(context, true, new PushIntroAppFragment.DeviceRegistrationCallback() {

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess() {

                // The callback can arrive after the fragment is detached, and pushReceiverSwitch
                // belongs to its view.
                if (isAdded()) {
                    // This mutes every handler in the fragment, not only the push one, so the
                    // setChecked below cannot trigger a registration or disable request.
                    listenersEnabled = false;
                    pushReceiverSwitch.setChecked(
                            PreferenceStore.getPushActiveDeviceMode() == PushActiveDeviceMode.CURRENT_ACTIVE
                    );

                    // The Handler is created on the calling thread's looper and re-enables the
                    // handlers 100 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listenersEnabled = true;
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * showCloudProgress and showCloudSwitch swap which of the two views is visible. fetchCloudInfo
     * shows the progress while its request runs, and onFinished, showError and resetCloudState
     * swap back.
     */
    public final void showCloudProgress() {
        cloudProgress.setVisibility(View.VISIBLE);
        cloudSwitch.setVisibility(View.GONE);
    }

    public final void showCloudSwitch() {
        cloudProgress.setVisibility(View.GONE);
        cloudSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when config and its resource config both exist and isCloudEnabled returns
     * Boolean.TRUE; a null config gives false. isPushFlagSet below does the same with
     * isPushEnabled.
     */
    public final boolean isCloudFlagSet(MBankConfig config) {
        return config != null && config.getResourceConfig(getResources()) != null &&
                config.getResourceConfig(getResources()).isCloudEnabled() == Boolean.TRUE;
    }

    public final boolean isPushFlagSet(MBankConfig config) {
        return config != null && config.getResourceConfig(getResources()) != null &&
                config.getResourceConfig(getResources()).isPushEnabled() == Boolean.TRUE;
    }

    /**
     * Returns false below API 23. On API 23 and up, a Samsung device with BiometricHelper
     * available returns true at once. Otherwise the result is
     * FingerprintManager.hasEnrolledFingerprints, and false when the service is missing or throws.
     */
    public static boolean hasFingerprintEnrolled(@NonNull Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DeviceUtil.isSamsungDevice()) {
                if (BiometricHelper.isAvailable(ctx))
                    return true;
            }
            FingerprintManager fingerprintManager =
                    (FingerprintManager) ctx.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                try {
                    if (fingerprintManager.hasEnrolledFingerprints())
                        return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }


    public static boolean isNightModeActive() {
        // Stored MODE_NIGHT_YES gives true and MODE_NIGHT_NO gives false; any other stored mode,
        // such as follow-system, defers to the current system configuration.
        switch (PreferenceStore.getThemeMode()) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                return true;
            case AppCompatDelegate.MODE_NIGHT_NO:
                return false;
            default: {
                return isSystemDarkMode();
            }
        }
    }

    public static boolean isSystemDarkMode() {
        // Only the night bits of uiMode are compared, so other uiMode flags do not affect the
        // result.
        return (MBankApplication.appContext.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public void initViews() {
        systemThemeRadio = (RadioButton) findView(R.id.theme_system_radio_button);
        lightThemeRadio = (RadioButton) findView(R.id.theme_light_radio_button);
        darkThemeRadio = (RadioButton) findView(R.id.theme_dark_radio_button);
        // getCompoundDrawables returns left, top, right and bottom, so index 3 keeps the existing
        // bottom drawable. The top preview matches the system's current dark or light state, and
        // the left and right drawables are cleared.
        systemThemeRadio.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(context, isSystemDarkMode() ? R.drawable.theme_dark : R.drawable.theme_light),
                null,
                systemThemeRadio.getCompoundDrawables()[3]);

        tomanContainer = findView(R.id.use_toman_container);
        passwordSaveContainer = findView(R.id.passwordSaveContainer);
        fontSizeContainer = findView(R.id.font_size_container);
        widgetManagementContainer = findView(R.id.widget_management_container);
        tomanSwitch = (SwitchCompat) findView(R.id.toman_switch_compact);
        passwordSaveSwitch = (SwitchCompat) findView(R.id.password_save_compact);
        pushReceiverSwitch = (SwitchCompat) findView(R.id.push_receiver_compact);
        pushReceiverContainer = findView(R.id.push_receiver_container);
        cloudSwitch = (SwitchCompat) findView(R.id.cloud_switch);
        cloudProgress = (ProgressBar) findView(R.id.cloud_progress);
        cloudSwitchContainer = findView(R.id.cloud_switch_container);
        unsavedContactsSwitch = (SwitchCompat) findView(R.id.unsaved_transfer_contacts_switch);
        unsavedContactsContainer = findView(R.id.unsaved_transfer_contacts_container);

        // Hides the parent row that holds the cloud switch, plus its explanation, when sync is not
        // available. The click listener is still bound later, on a view that cannot be seen.
        if (!CouchbaseSyncManager.isAvailable()) {
            View cloudSwitchHeader = (View) cloudSwitchContainer.getParent();
            cloudSwitchHeader.setVisibility(View.GONE);
            findView(R.id.cloud_explain).setVisibility(View.GONE);
        }

        if (!getResources().getBoolean(R.bool.show_save_password_option_in_setting_page))
            passwordSaveContainer.setVisibility(View.GONE);

        // Example: with the mode CURRENT_ACTIVE and the cloud flag false, isPushDeviceActive is
        // false because the mode is not OTHER_ACTIVE, and isPushState is false || false, so the
        // push row is hidden even when the push flag is set.
        final MBankConfig config = PreferenceStore.getMbankConfig();

        final boolean isPushDeviceActive =
                (PreferenceStore.getPushActiveDeviceMode() == PushActiveDeviceMode.OTHER_ACTIVE && isPushFlagSet(config));

        final boolean isPushState = isCloudFlagSet(config) || isPushDeviceActive;

        if (!isPushState) {
            pushReceiverContainer.setVisibility(View.GONE);
            findView(R.id.fragment_setting_push_receiver).setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // Theme radios and switches get checked-change handlers. Each container row gets a click
        // handler that flips its switch, so the work always happens in the switch handler.
        systemThemeRadio.setOnCheckedChangeListener(this::onSystemThemeChecked);
        lightThemeRadio.setOnCheckedChangeListener(this::onLightThemeChecked);
        darkThemeRadio.setOnCheckedChangeListener(this::onDarkThemeChecked);
        tomanContainer.setOnClickListener(this::toggleToman);
        passwordSaveContainer.setOnClickListener(this::togglePasswordSave);
        pushReceiverContainer.setOnClickListener(this::togglePushReceiver);
        cloudSwitchContainer.setOnClickListener(this::toggleCloud);
        unsavedContactsContainer.setOnClickListener(this::toggleUnsavedContacts);
        tomanSwitch.setOnCheckedChangeListener(this::onTomanChanged);
        passwordSaveSwitch.setOnCheckedChangeListener(this::onPasswordSaveChanged);
        cloudSwitch.setOnCheckedChangeListener(this::onCloudChanged);
        unsavedContactsSwitch.setOnCheckedChangeListener(this::onUnsavedContactsChanged);
        pushReceiverSwitch.setOnCheckedChangeListener(this::onPushReceiverChanged);
        fontSizeContainer.setOnClickListener(this::showFontSizeDialog);
        widgetManagementContainer.setOnClickListener(this::showWidgetManagementDialog);
        // Each callback writes its value straight to SettingManager; onDismissed and
        // onValueChanged do nothing.
        settingsListener = new PasswordSettingsCallback() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onValueChanged(String value) {

            }

            @Override
            public void onCardNumberVisibilityChanged(boolean isVisible) {
                SettingManager.getInstance().setCardNumberVisible(isVisible);
            }

            @Override
            public void onLastTransactionVisibilityChanged(boolean isVisible) {
                SettingManager.getInstance().setLastTransactionVisible(isVisible);
            }

            @Override
            public void onBalanceVisibilityChanged(boolean isVisible) {
                SettingManager.getInstance().setBalanceVisible(isVisible);
            }

            @Override
            public void onTileAnimationChanged(boolean isVisible) {
                SettingManager.getInstance().setTileAnimationEnabled(isVisible);
            }

            @Override
            public void onMigrationStartedChanged(boolean isStarted) {
                SettingManager.getInstance().setMigrationStarted(isStarted);
            }

            @Override
            public void onFontSizeChanged(FontSize fontSize) {
                SettingManager.getInstance().setFontSize(fontSize);
            }

            @Override
            public void onOrderDetailVisibilityChanged(boolean isVisible) {
                SettingManager.getInstance().setOrderDetailVisible(isVisible);
            }

            @Override
            public void onDashboardWelcomeChanged(boolean isAnimationEnabled) {
                SettingManager.getInstance().setShowDashboardWelcome(isAnimationEnabled);
            }

        };

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listener callbacks stay ignored until the initial state has been applied.
        listenersEnabled = false;

        // Runs on the main thread's looper and lifts the gate 500 ms after the view is created,
        // well after the seeding below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listenersEnabled = true;
            }
        }, 500);

        // The flag is cleared before super.onViewCreated and before the setChecked calls, so any
        // handler those calls trigger returns early.
        super.onViewCreated(view, savedInstanceState);
        // The stored mode picks the radio: NO gives light, YES gives dark, and anything else gives
        // system.
        switch (PreferenceStore.getThemeMode()) {
            case AppCompatDelegate.MODE_NIGHT_NO: {
                lightThemeRadio.setChecked(true);

                break;
            }
            case AppCompatDelegate.MODE_NIGHT_YES: {
                darkThemeRadio.setChecked(true);

                break;
            }
            default: {
                systemThemeRadio.setChecked(true);
                break;
            }
        }

        // Seeds each switch from storage. The cloud switch reads isClubEnabled and the toman
        // switch reads isTokenEnabled.
        cloudSwitch.setChecked(PreferenceStore.isClubEnabled());
        tomanSwitch.setChecked(SettingManager.getInstance().isTokenEnabled());
        passwordSaveSwitch.setChecked(SettingManager.getInstance().isPasswordSaved());
        unsavedContactsSwitch.setChecked(PreferenceStore.isSucenEnabled());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This setChecked runs without muting, but it is harmless. With the mode CURRENT_ACTIVE
        // the switch turns on, and onPushReceiverChanged skips because the mode is already
        // CURRENT_ACTIVE. With any other mode it turns off, and the handler skips because the mode
        // is not CURRENT_ACTIVE.
        PushActiveDeviceMode pushMode = PreferenceStore.getPushActiveDeviceMode();

        pushReceiverSwitch.setChecked((pushMode == PushActiveDeviceMode.CURRENT_ACTIVE));
        syncCloudState();
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder builder, long timeMillis) {
        // 1111 is the request code setCloudEnabled passes to AuthenticationManager; other codes
        // are ignored.
        if (requestCode == 1111) {
            fetchCloudInfo(builder);

        }

    }

    @Override
    public void onRegisterNotComplete(int requestCode, long timeMillis) {
        SnackbarHelper.showDepositPromptFor(this);
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long timeMillis) {
    }

    /**
     * Flipping the switch through setChecked fires its checked-change handler, so a row click goes
     * through the same listenersEnabled gate as a direct tap.
     */
    private void toggleToman(View view) {
        tomanSwitch.setChecked(!tomanSwitch.isChecked());
    }

    private void toggleCloud(View view) {
        cloudSwitch.setChecked(!cloudSwitch.isChecked());
    }
    private void toggleUnsavedContacts(View view){
        unsavedContactsSwitch.setChecked(!unsavedContactsSwitch.isChecked());
    }

    private void togglePasswordSave(View view) {
        passwordSaveSwitch.setChecked(!passwordSaveSwitch.isChecked());
    }

    private void togglePushReceiver(View view) {
        pushReceiverSwitch.setChecked(!pushReceiverSwitch.isChecked());
    }

    /**
     * Acts only on isChecked true, so the uncheck callback for the previously selected radio does
     * nothing. The preference is stored first, then the default night mode is set and the host
     * activity is recreated.
     */
    private void onSystemThemeChecked(CompoundButton buttonView, boolean isChecked) {
        if (!listenersEnabled) return;
        if (isChecked) {
            PreferenceStore.setThemeMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            // The extra is put on the host activity's intent before recreate, so the recreated
            // activity receives it.
            getHostActivity().getIntent().putExtra("CHANGE_THEME", true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            // An exception from recreate is swallowed; the preference and default night mode are
            // already written by then.
            try {
                getHostActivity().recreate();
            } catch (Exception ignored) {
            }
        }
    }

    private void onLightThemeChecked(CompoundButton buttonView, boolean isChecked) {
        if (!listenersEnabled) return;
        if (isChecked) {
            PreferenceStore.setThemeMode(AppCompatDelegate.MODE_NIGHT_NO);
            getHostActivity().getIntent().putExtra("CHANGE_THEME", true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            try {
                getHostActivity().recreate();
            } catch (Exception ignored) {
            }
        }
    }

    private void onDarkThemeChecked(CompoundButton buttonView, boolean isChecked) {
        if (!listenersEnabled) return;
        if (isChecked) {
            PreferenceStore.setThemeMode(AppCompatDelegate.MODE_NIGHT_YES);
            getHostActivity().getIntent().putExtra("CHANGE_THEME", true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            try {
                getHostActivity().recreate();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes the switch state straight to PreferenceStore; this handler and the two below call no
     * server.
     */
    private void onUnsavedContactsChanged(CompoundButton buttonView, boolean isChecked) {
        if (!listenersEnabled) return;
        PreferenceStore.setSucenEnabled(isChecked);
    }

    private void onTomanChanged(CompoundButton buttonView, boolean isChecked) {
    if (!listenersEnabled) return;
            SettingManager.getInstance().setTokenEnabled(isChecked);
    }

    private void onPasswordSaveChanged(CompoundButton buttonView, boolean isChecked) {
        if (!listenersEnabled) return;
        SettingManager.getInstance().setPasswordSaved(isChecked);
    }

    /**
     * Turning on starts the server chain through setCloudEnabled; turning off only clears local
     * state in clearCloudCredentials.
     */
    private void onCloudChanged(CompoundButton buttonView, boolean isChecked) {
        if (!listenersEnabled) return;
        if (isChecked) {
            setCloudEnabled(true);
        } else {
            clearCloudCredentials();
        }

    }

    /**
     * Checked while this device is not CURRENT_ACTIVE: with PushDecision.ACCEPT the device is
     * registered, otherwise another screen opens. Unchecked while CURRENT_ACTIVE sends the disable
     * request. The other two cases do nothing.
     */
    private void onPushReceiverChanged(CompoundButton buttonView, boolean isChecked) {
        if (listenersEnabled) {
            if (isChecked) {
                if (PreferenceStore.getPushActiveDeviceMode() != PushActiveDeviceMode.CURRENT_ACTIVE) {
                    if (PreferenceStore.getPushDecision() == PushDecision.ACCEPT)
                        authenticateForCloud();
                    else
                        requestPushPermission();
                }
            } else {
                if (PreferenceStore.getPushActiveDeviceMode() == PushActiveDeviceMode.CURRENT_ACTIVE)
                    disablePushReceiver();
            }
        }

    }

    private void showFontSizeDialog(View view) {
        fontSizeDialog = new FontSizeDialog(getHostActivity(), R.layout.font_size_dialog, true, settingsListener);
        fontSizeDialog.show();
    }

    private void showWidgetManagementDialog(View view) {
        widgetManagementDialog = new WidgetManagementDialog(getHostActivity(), R.layout.widget_management, true, settingsListener);
        widgetManagementDialog.show();
    }


    /**
     * Opens screen 1039 through the host activity; the push switch stays checked until something
     * else changes it.
     */
    public final void requestPushPermission() {
        activity.openScreenById(1039);
    }

    /**
     * A failed registration unchecks the push switch while attached. Success changes no preference
     * here.
     */
    public final void authenticateForCloud() {
        PushIntroAppFragment.registerDefaultDevice(activity, rootView,
                new PushIntroAppFragment.DeviceRegistrationCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {

                        // Unchecking with listenersEnabled true reaches onPushReceiverChanged with
                        // false, which sends no request unless the mode is CURRENT_ACTIVE.
                        if (isAdded()) {
                            pushReceiverSwitch.setChecked(false);

                        }
                    }
                }
        );

    }

    /**
     * If registration is not COMPLETE, the deposit prompt is shown and the switch is reset. If
     * there is no connection, the switch is reset too.
     */
    public final void setCloudEnabled(boolean enabled) {
        if (!SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.COMPLETE)) {
            SnackbarHelper.showDepositPrompt(getHostActivity(), rootView, resultBus);
            resetCloudState();
        } else {
            if (NetworkUtils.checkConnection(context, rootView)) {
                // The enabled value goes to AuthenticationManager with code 1111; the result comes
                // back through onAuthenticationComplete, or onRegisterNotComplete, which shows the
                // deposit prompt.
                AuthenticationManager.getInstance().authenticate(this, 1111, enabled);
            } else {
                resetCloudState();
            }

        }
    }

    /**
     * Shows the progress, posts a CloudInfoRequest built from the authenticated builder, and
     * stores the returned credentials. Only when both credentials are non-empty does it go on to
     * enableCloud; every other outcome ends in resetCloudState.
     */
    public final void fetchCloudInfo(BaseRequest.Builder builder) {
        showCloudProgress();

        final CloudInfoRequest request = new CloudInfoRequest.Builder(builder).build();

        final Call<CloudInfoResponse> cloudInfoCall = CloudApiProvider.getInstance().
                create(CloudInfoApi.class).getInformation(request);

        cloudInfoCall.enqueue(new ApiResponseCallback<CloudInfoResponse>(activity, "get_cloud_user", true) {
            @Override
            public void onSuccessResponse(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response) {

                // A null body is handled below as a generic failure with the default message.
                CloudInfoResponse cloudResponse = response.body();

                if (cloudResponse != null) {
                    String username = cloudResponse.getUsername();
                    String password = cloudResponse.getPassword();

                    // The password arrives encrypted and is decrypted with an AES key made from
                    // the bytes of BaseRequest.getAPIKey; a null password stays null.
                    if (password != null) {
                        password = AesCipher.decrypt(
                                new SecretKeySpec(BaseRequest.getAPIKey().getBytes(), "AES"), password, true);
                    }

                    // Both values are stored before the emptiness check, so they are written even
                    // when the cloud is not enabled.
                    PreferenceStore.setClientUsername(username);
                    PreferenceStore.setClientPassword(password);

                    // TextUtils.isEmpty treats null and "" alike, so a missing or blank username
                    // or password leads to the error path.
                    if (!TextUtils.isEmpty(username) &&
                            !TextUtils.isEmpty(password)) {
                        enableCloud();
                    } else {
                        showCloudSwitch();
                        showError(cloudResponse.getErrorMessage());

                    }
                } else {
                    showCloudSwitch();
                    showError(null);

                }
            }

            // Runs setCloudEnabled(false), which repeats the registration and connection checks
            // and authenticates again with enabled false.
            @Override
            public void onAuthenticationRequired(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response) {
                super.onAuthenticationRequired(call, response);
                setCloudEnabled(false);
            }

            // Cancelled, error, failed and failure responses each fall back to resetCloudState
            // after the base handling.
            @Override
            public void onRequestCanceled(Call<CloudInfoResponse> call) {
                super.onRequestCanceled(call);
                resetCloudState();
            }

            @Override
            public void onResponseError(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response) {
                super.onResponseError(call, response);
                resetCloudState();
            }


            @Override
            public void onResponseFailed(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response) {
                super.onResponseFailed(call, response);
                resetCloudState();
            }

            @Override
            public void onRequestFailure(Call<CloudInfoResponse> call, Throwable t) {
                super.onRequestFailure(call, t);
                resetCloudState();
            }

            @Override
            public void onFinished() {
                // Swaps the progress back to the switch when the call ends; enableCloud does not
                // wait for this.
                super.onFinished();
                showCloudSwitch();
            }

            @Override
            public void onErrorMessage(Call<CloudInfoResponse> call, Response<CloudInfoResponse> response, String code) {
                // Shows the default cloud error text and resets the switch.
                super.onErrorMessage(call, response, code);
                showError(null);
            }

            // The snackbar needs an attached fragment, but resetCloudState runs either way. A null
            // error falls back to the cloud_could_not_enabled_msg string.
            public final void showError(String error) {
                if (isAdded())
                    SnackbarHelper.showSnackbar(context, rootView, 0, SnackType.ERROR,
                            error != null ? error :
                                    getString(R.string.cloud_could_not_enabled_msg));
                resetCloudState();

            }
        });


    }

    /**
     * The UI reset is guarded by isAdded. If the switch was checked and listenersEnabled is true,
     * unchecking it runs onCloudChanged, which calls clearCloudCredentials and clears the
     * credentials just stored.
     */
    public final void resetCloudState(){
        showCloudSwitch();

        if (isAdded())
            cloudSwitch.setChecked(false);

        // Only writes the preference when it is currently set.
        if (PreferenceStore.isClubEnabled())
            PreferenceStore.setClubEnabled(false);
    }

    /**
     * Clears the flag, then stops sync, then clears the stored password and username.
     */
    public final void clearCloudCredentials(){
        PreferenceStore.setClubEnabled(false);
        CouchbaseSyncManager.stopSync();

        PreferenceStore.setClientPassword(null);
        PreferenceStore.setClientUsername(null);
    }

    /**
     * The flag is written on the calling thread before the worker starts, so it is already set
     * when startSyncIfAllowed runs.
     */
    public final void enableCloud() {
        PreferenceStore.setClubEnabled(true);
        new Thread(()->{clearCloudInBackground();}).start();
    }

    /**
     * Runs on the worker thread: turns contact sync off, starts sync if allowed, runs any pending
     * database migration, then posts back to the UI thread.
     */
    private void clearCloudInBackground() {
        PreferenceStore.setContactSyncEnabled(false);
        CouchbaseSyncManager.startSyncIfAllowed();
        DatabaseMigration.migrateIfNeeded();
        activity.runOnUiThread(this::refreshCloudSwitchIfAdded);
    }

    /**
     * Background work may finish after the fragment is detached, so the view is touched only while
     * it is added.
     */
    private void refreshCloudSwitchIfAdded() {
        if (isAdded()) {
            showCloudSwitch();
        }
    }

    public final void disablePushReceiver() {
        // The request carries the last ten digits of the number from AdaNotificationReceiver, the
        // SettingManager secondary password as publicKey, and the device id.
        final DisableDefaultPushReceiverDeviceRequest request = (DisableDefaultPushReceiverDeviceRequest)
                new DisableDefaultPushReceiverDeviceRequest.Builder()
                        .mobile(AdaNotificationReceiver.getLastTenDigits())
                        .publicKey(SettingManager.getInstance().getSecondaryPassword())
                        .deviceId(DeviceIdProvider.getDeviceId(activity))
                        .build();

        PushApiProvider.getInstance().create(PushDeviceApi.class)
                .disableDefaultDevice(request)
                .enqueue(new Callback<DisablePushReceiverDeviceResponse>() {
                    @Override
                    public void onResponse(Call<DisablePushReceiverDeviceResponse> call,
                                           Response<DisablePushReceiverDeviceResponse> response) {

                        DisablePushReceiverDeviceResponse disableDefaultResponse = response.body();

                        // Success means a body with an empty Persian error message: the mode
                        // becomes NO_ACTIVE and an info snackbar is shown. A non-empty message or
                        // a null body shows an error and puts the switch back.
                        if (disableDefaultResponse != null) {
                            if (TextUtils.isEmpty(disableDefaultResponse.getPersianErrorMessage())) {
                                PreferenceStore.setPushActiveDeviceMode(PushActiveDeviceMode.NO_ACTIVE);
                                SnackbarHelper.showSnackbar(activity, rootView,
                                        -1, SnackType.INFO,
                                        activity.getString(R.string.disabled_successfully));
                            } else {
                                SnackbarHelper.showSnackbar(activity, rootView,
                                        -2, SnackType.ERROR,
                                        disableDefaultResponse.getPersianErrorMessage());
                                // Re-checking reaches onPushReceiverChanged with true, but the
                                // mode is still CURRENT_ACTIVE, so no new request is sent.
                                pushReceiverSwitch.setChecked(true);

                            }
                        } else {
                            SnackbarHelper.showSnackbar(activity, rootView,
                                    -2, SnackType.ERROR,
                                    activity.getString(R.string.error));
                            pushReceiverSwitch.setChecked(true);

                        }
                    }

                    @Override
                    public void onFailure(Call<DisablePushReceiverDeviceResponse> call, Throwable t) {
                        // Only a TimeoutException or SocketTimeoutException gets the time-out
                        // text. Every other failure shows the generic error.
                        if (t instanceof TimeoutException || t instanceof SocketTimeoutException)
                            SnackbarHelper.showSnackbar(activity, rootView,
                                    -2, SnackType.ERROR,
                                    activity.getString(R.string.time_out_exception));
                        else
                            SnackbarHelper.showSnackbar(activity, rootView,
                                    -2, SnackType.ERROR,
                                    activity.getString(R.string.error));
                        // Puts the switch back after any transport failure; the stored mode was
                        // not changed, so the re-check sends nothing.
                        pushReceiverSwitch.setChecked(true);

                    }
                });

    }
}
