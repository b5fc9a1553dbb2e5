/*
 * Keeps an in-memory copy of the user's settings, registration state and secrets, which are loaded
 * from PreferenceStore; most setters update the field and its store key together. getInstance
 * creates the shared object and loads it once. The initialized flag turns later loadSettings calls
 * into no-ops until reload clears it, and clearInstance drops the object so that the next
 * getInstance starts again from the store. Secrets pass through PasswordUtil in both directions,
 * while a few flags are read straight from the store on every call instead of being cached.
 * Font-size changes are pushed to the registered listeners.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.ConnectionStatus;
import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.enums.Gender;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.UserStatus;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.PasswordUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SettingManager {
    public static SettingManager sSettingManager;
    public FontSize fontSize;
    /**
     * Created by the first addFontSizeListener call; null again after clearFontSizeListeners.
     */
    public ArrayList<FontSizeListener> fontSizeListeners;
    public boolean tokenEnabled = false;
    public boolean autoLoginEnabled = false;
    public boolean appLockEnabled = false;
    public boolean fingerprintLockEnabled = false;
    public boolean showDashboardWelcome = true;
    public boolean balanceVisible = true;
    public boolean migrationStarted = false;
    public boolean tileAnimationEnabled = true;
    public boolean lastTransactionVisible = true;
    public boolean cardNumberVisible = true;
    public boolean orderDetailVisible = true;
    public boolean passwordSaved = false;
    /**
     * Same default as loadSettings uses when the store has no value.
     */
    public int autoLockTimeOut = 1;
    /**
     * Not persisted; loadSettings sets it back to INTERNET.
     */
    public ConnectionStatus connectionStatus = ConnectionStatus.INTERNET;
    public UserStatus userStatus = UserStatus.Unknown;
    public RegisterStatus registerStatus = RegisterStatus.NEED_PHONE;
    public Gender gender;
    /**
     * Held in memory only; no store key backs it.
     */
    public boolean hasPendingSync = false;
    public String pinNumber = "";
    public String nationalCode = "";
    public String ownerDetailEncrypted = "";
    public String ownerDetailPlain = "";
    public String username = "";
    public String secondaryPassword = "";
    /**
     * Guards loadSettings. It is set only at the end of a complete load, so a load that throws is
     * retried on the next call.
     */
    public boolean initialized = false;

    public SettingManager() {
    }

    public static SettingManager getInstance() {
        if (sSettingManager == null) {
            sSettingManager = new SettingManager();
            sSettingManager.loadSettings();
        }

        return sSettingManager;
    }

    /**
     * Holders of the old object keep its stale state and listeners; the next getInstance builds
     * and loads a new one.
     */
    public static void clearInstance(String from) {
        sSettingManager = null;
        Logger.log("onDestroy--> setNullInstance: ", "SettingManager " + from);
    }

    public boolean isLastTransactionVisible() {
        return lastTransactionVisible;
    }

    public boolean isMigrationStarted() {
        return migrationStarted;
    }

    /**
     * Checks the stored encrypted key; hasApiKey checks a separate key, "A_P_K".
     */
    public boolean hasEncryptedApiKey() {
        return !TextUtils.isEmpty(PreferenceStore.getString("A_P_K_ENCR", ""));
    }

    public boolean hasApiKey() {
        return !PreferenceStore.getString("A_P_K", "").equals("");
    }

    /**
     * Forgets the stored app password (the key getEncryptedApiKey reads).
     */
    public void clearEncryptedApiKey() {
        PreferenceStore.remove("A_P_K_ENCR");
    }

    public boolean isPasswordSaved() {
        return passwordSaved;
    }

    public boolean isRegistrationComplete() {
        return registerStatus.equals(RegisterStatus.COMPLETE);
    }

    /**
     * True for WAIT_FOR_USERNAME, COMPLETE or VERIFIED; VERIFIED_ACTIVATION_CODE counts only when
     * the is_asr24_services resource is true.
     */
    public boolean isRegisteredOrVerified() {
        boolean isRegistered = false;
        if (registerStatus.equals(RegisterStatus.WAIT_FOR_USERNAME) ||
                registerStatus.equals(RegisterStatus.COMPLETE) ||
                registerStatus.equals(RegisterStatus.VERIFIED))
            isRegistered = true;
        return isRegistered || (MBankApplication.appContext.getResources().getBoolean(R.bool.is_asr24_services) && isVerifiedActivationCode());
    }

    public boolean isSmsConnection() {
        return ConnectionStatus.SMS.equals(connectionStatus);
    }

    public boolean isOrderDetailVisible() {
        return orderDetailVisible;
    }

    public boolean isTileAnimationEnabled() {
        return tileAnimationEnabled;
    }

    public boolean isCardNumberVisible() {
        return cardNumberVisible;
    }

    /**
     * Read from the store on each call; nothing in the app writes the key, so it is false unless a
     * stored value says otherwise.
     */
    public boolean isHolidayMode() {
        return PreferenceStore.getBoolean("H_M", false);
    }

    public boolean isTokenEnabled() {
        return tokenEnabled;
    }

    public boolean isWaitingForUsername() {
        return registerStatus.equals(RegisterStatus.WAIT_FOR_USERNAME);
    }

    public boolean isVerifiedActivationCode() {
        return registerStatus.equals(RegisterStatus.VERIFIED_ACTIVATION_CODE);
    }

    public boolean isOtpFingerprintEnabled() {
        return PreferenceStore.getBoolean("W_P_O_U_F_K", false);
    }

    /**
     * Clearing initialized first is what lets loadSettings reread the store; calling loadSettings
     * alone after the first load does nothing.
     */
    public void reload() {
        initialized = false;
        loadSettings();
    }

    public void loadSettings() {
        if (initialized) return;
        tokenEnabled = PreferenceStore.getBoolean("T_K", false);
        autoLoginEnabled = PreferenceStore.getBoolean("A_U_L_K", false);
        appLockEnabled = PreferenceStore.getBoolean("A_L_K", false);
        fingerprintLockEnabled = PreferenceStore.getBoolean("F_L_K", false);
        // With no stored value, the password_save resource supplies the default.
        passwordSaved = PreferenceStore.getBoolean("P_S_K", MBankApplication.appContext.getResources().getBoolean(R.bool.password_save));
        // True only when the tile_menu_and_greeting_message feature is on and the stored choice,
        // which defaults to tile_menu_default_showing, is true.
        showDashboardWelcome = MBankApplication.appContext.getResources().getBoolean(R.bool.tile_menu_and_greeting_message) && PreferenceStore.getBoolean("SHOW_DW", MBankApplication.appContext.getResources().getBoolean(R.bool.tile_menu_default_showing));
        balanceVisible = PreferenceStore.getBoolean("B_P_V", true);
        // Recomputed from resources and the stored config on every load. It is not read from a
        // stored key of its own.
        migrationStarted = MBankApplication.appContext.getResources().getBoolean(R.bool.start_migration) && PreferenceStore.isMigrationVisible() && PreferenceStore.isConfigEnabled();
        tileAnimationEnabled = PreferenceStore.getBoolean("T_A_E_V", true);
        lastTransactionVisible = PreferenceStore.getBoolean("L_T_V", true);
        cardNumberVisible = PreferenceStore.getBoolean("T_C_N_V", true);
        orderDetailVisible = PreferenceStore.getBoolean("T_O_D_V", true);
        autoLockTimeOut = PreferenceStore.getInt("L_T_K", 1);

        // Enums are stored by ordinal, so the stored int must be within range, and reordering enum
        // constants changes what existing stored values mean.
        userStatus = UserStatus.values()[PreferenceStore.getInt("U_ST2", 0)];
        registerStatus = RegisterStatus.values()[PreferenceStore.getInt("R_L_S", 0)];
        // Read through PasswordUtil from the P_N_K and P_N_K_ENCR keys; setPinNumber writes only
        // the second.
        pinNumber = PasswordUtil.getInstance().migrateKey("P_N_K", "P_N_K_ENCR");
        // Paired with setNationalCode, which writes the same key through putEncryptedString.
        nationalCode = PasswordUtil.getInstance().encryptStored("N_C_ENCR");
        ownerDetailEncrypted = PasswordUtil.getInstance().encryptStored("O_D_ENCR");
        ownerDetailPlain = PasswordUtil.getInstance().encryptStored("O_D_S");
        secondaryPassword = PasswordUtil.getInstance().migrateKey("S_P_K", "S_P_K_ENCR");
        PreferenceStore.getString("P_I_K", "");
        // Falls back to the default_username resource when nothing is stored.
        username = PreferenceStore.getString("U_N_K", MBankApplication.appContext.getString(R.string.default_username));
        gender = Gender.values()[PreferenceStore.getInt("U_G_K", Gender.MALE.ordinal())];
        fontSize = FontSize.values()[PreferenceStore.getInt("F_S_K", FontSize.MEDIUM.ordinal())];
        // Any status set through setConnectionStatus is dropped on each full load.
        connectionStatus = ConnectionStatus.INTERNET;
        initialized = true;
    }

    /**
     * The app's client id at the bill service (its Client-Id header), a resource setting.
     */
    public String getClientId() {
        return MBankApplication.appContext.getString(R.string.sabzpardaz_client_id);
    }

    /**
     * Whether the app shows its texts in English: the language of its resources.
     */
    public boolean isEnglish() {
        return MBankApplication.appContext.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("en");
    }

    public int getAutoLockTimeOut() {
        return autoLockTimeOut;
    }

    /**
     * Reads the shared instance's pin, which is not necessarily this object's. It keeps the last
     * ten characters behind a +98 prefix, so "01234567890" gives "+981234567890"; anything shorter
     * than ten characters gives "".
     */
    public String getInternationalPhone() {
        String phone = SettingManager.getInstance().getPinNumber();
        String internationalNumber = "";
        if (!phone.equalsIgnoreCase("") && phone.length() >= 10) {
            internationalNumber = "+98" + phone.substring(phone.length() - 10);
        }
        return internationalNumber;
    }

    public final void clearFingerprintMessage() {
        PreferenceStore.remove("A_F_M_ENCR");
    }

    /**
     * When the fingerprint lock is on, msg is reversed, passed through decryptSecondFirst and
     * stored; getFingerprintMessage applies encryptSecondFirst and then reverses, the same steps
     * in the opposite order. When the lock is off, the stored message is removed. msg must not be
     * null while the lock is on.
     */
    public void setFingerprintMessage(String msg) {
        if (isFingerprintLockEnabled()) {
            msg = new StringBuilder(msg).reverse().toString();
            msg = PasswordUtil.getInstance().decryptSecondFirst(msg);
            PreferenceStore.putString("A_F_M_ENCR", msg);
        } else {
            clearFingerprintMessage();
        }
    }

    /**
     * Stores decryptFirstSecond of the argument, which getApiKey undoes with encryptFirstSecond,
     * then refreshes the fingerprint message from the same input.
     */
    public void savePassword(String encryptedApiKey) {
        PreferenceStore.putString("A_P_K_ENCR", PasswordUtil.getInstance().decryptFirstSecond(encryptedApiKey));
        setFingerprintMessage(encryptedApiKey);
    }

    public void setAutoLoginEnabled(boolean autoLoginEnabled) {
        this.autoLoginEnabled = autoLoginEnabled;
        PreferenceStore.putBoolean("A_U_L_K", autoLoginEnabled);
    }

    public void setAppLockEnabled(boolean appLockEnabled) {
        this.appLockEnabled = appLockEnabled;
        PreferenceStore.putBoolean("A_L_K", appLockEnabled);
    }

    public void setBalanceVisible(boolean balanceVisible) {
        this.balanceVisible = balanceVisible;
        PreferenceStore.putBoolean("B_P_V", balanceVisible);
    }

    /**
     * Memory only; the next full load resets it to INTERNET.
     */
    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public void setHasPendingSync(boolean hasPendingSync) {
        this.hasPendingSync = hasPendingSync;
    }

    /**
     * Creates the list on first use; a listener added twice is notified twice.
     */
    public void addFontSizeListener(FontSizeListener listener) {
        if (this.fontSizeListeners != null)
            fontSizeListeners.add(listener);
        else {
            fontSizeListeners = new ArrayList<>();
            fontSizeListeners.add(listener);
        }
    }

    /**
     * The field must be set before setFingerprintMessage runs, because that method checks it:
     * enabling rebuilds the message from the current API key, and disabling removes it.
     */
    public void setFingerprintLockEnabled(boolean fingerprintLockEnabled) {
        this.fingerprintLockEnabled = fingerprintLockEnabled;
        PreferenceStore.putBoolean("F_L_K", fingerprintLockEnabled);
        setFingerprintMessage(getApiKey());
    }

    public String getApiKey() {
        return PasswordUtil.getInstance().encryptFirstSecond(getEncryptedApiKey());
    }

    /**
     * Persists first, then notifies each listener in registration order; with no listeners, the
     * value is only stored.
     */
    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
        PreferenceStore.putInt("F_S_K", fontSize.ordinal());
        if (fontSizeListeners == null)
            return;
        for (FontSizeListener listener : fontSizeListeners) {
            listener.onFontSizeChanged(fontSize);
        }
    }

    public String getEncryptedApiKey() {
        return PreferenceStore.getString("A_P_K_ENCR", "");
    }

    /**
     * Read back by getIdentityToken through PasswordUtil.encryptStored on the same key.
     */
    public void setIdentityToken(String token) {
        PreferenceStore.putEncryptedString("I_C_T", token);
    }

    public String getFingerprintMessage() {
        String fingerprintMessageString = PasswordUtil.getInstance().encryptSecondFirst(PreferenceStore.getString("A_F_M_ENCR", ""));
        return new StringBuilder(fingerprintMessageString).reverse().toString();
    }

    public void setLastTransactionVisible(boolean lastTransactionVisible) {
        this.lastTransactionVisible = lastTransactionVisible;
        PreferenceStore.putBoolean("L_T_V", lastTransactionVisible);
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    /**
     * Only the migration visibility is persisted. The next load recomputes the field from
     * resources and the stored config.
     */
    public void setMigrationStarted(boolean migrationStarted) {
        this.migrationStarted = migrationStarted;
        PreferenceStore.setMigrationVisibility(migrationStarted);
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
        PreferenceStore.putEncryptedString("N_C_ENCR", nationalCode);
    }

    @Nullable
    public String getIdentityToken() {
        return PasswordUtil.getInstance().encryptStored("I_C_T");
    }

    @Nullable
    public String getNationalCode() {
        return nationalCode;
    }

    /**
     * Drops all listeners; a later addFontSizeListener starts a new list.
     */
    public void clearFontSizeListeners() {
        fontSizeListeners = null;
    }

    @Nullable
    public String getOwnerDetailPlain() {
        return ownerDetailPlain;
    }

    /**
     * Written under the key that loadSettings reads back through encryptStored.
     */
    public void setOwnerDetailPlain(String ownerDetail) {
        this.ownerDetailPlain = ownerDetail;
        PreferenceStore.putEncryptedString("O_D_S", ownerDetail);
    }

    @Nullable
    public String getOwnerDetailEncrypted() {
        return ownerDetailEncrypted;
    }

    /**
     * Written under the key that loadSettings reads back through encryptStored.
     */
    public void setOwnerDetailEncrypted(String ownerDetail) {
        this.ownerDetailEncrypted = ownerDetail;
        PreferenceStore.putEncryptedString("O_D_ENCR", ownerDetail);
    }

    public String getPinNumber() {
        return pinNumber;
    }

    public void setPasswordSaved(boolean passwordSaved) {
        this.passwordSaved = passwordSaved;
        PreferenceStore.putBoolean("P_S_K", passwordSaved);
    }

    /**
     * Writes only the encrypted key, which loadSettings reads together with P_N_K.
     */
    public void setPinNumber(String pinNumber) {
        this.pinNumber = pinNumber;
        PreferenceStore.putEncryptedString("P_N_K_ENCR", pinNumber);
    }

    public String getSecondaryPassword() {
        return secondaryPassword;
    }

    /**
     * A null value clears only the in-memory copy; the stored value stays and comes back on the
     * next reload.
     */
    public void setSecondaryPassword(String secondaryPassword) {
        this.secondaryPassword = secondaryPassword;
        if (secondaryPassword != null)
            PreferenceStore.putEncryptedString("S_P_K_ENCR", secondaryPassword);
    }

    public RegisterStatus getRegisterStatus() {
        return registerStatus;
    }

    public boolean isShowDashboardWelcome() {
        return showDashboardWelcome;
    }

    /**
     * Stored by ordinal, like the other enum settings.
     */
    public void setRegisterStatus(RegisterStatus registerStatus) {
        this.registerStatus = registerStatus;
        PreferenceStore.putInt("R_L_S", registerStatus.ordinal());
    }

    @NotNull
    public Gender getGender() {
        return gender;
    }

    public void setShowDashboardWelcome(boolean showDashboardWelcome) {
        this.showDashboardWelcome = showDashboardWelcome;
        PreferenceStore.putBoolean("SHOW_DW", showDashboardWelcome);
    }

    /**
     * Returns null when the shared instance holds no secondary password; otherwise it joins that
     * password and pass with a colon, so "abc" and "123" give "abc:123".
     */
    @Nullable
    public String buildSecondaryKey(String pass) {
        String key = getInstance().getSecondaryPassword();
        if (TextUtils.isEmpty(key))
            return null;
        else
            return key + ":" + pass;
    }

    public void setOrderDetailVisible(boolean orderDetailVisible) {
        this.orderDetailVisible = orderDetailVisible;
        PreferenceStore.putBoolean("T_O_D_V", orderDetailVisible);
    }

    public String getUsername() {
        return username;
    }

    public void setTileAnimationEnabled(boolean tileAnimationEnabled) {
        this.tileAnimationEnabled = tileAnimationEnabled;
        PreferenceStore.putBoolean("T_A_E_V", tileAnimationEnabled);
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    /**
     * SettingFragment's sound option, stored as set; no screen reads it.
     */
    public void setSoundOption(boolean soundOption) {
        PreferenceStore.putBoolean("S_O_K", soundOption);
    }

    public void setCardNumberVisible(boolean cardNumberVisible) {
        this.cardNumberVisible = cardNumberVisible;
        PreferenceStore.putBoolean("T_C_N_V", cardNumberVisible);
    }

    public boolean isAutoLoginEnabled() {
        return autoLoginEnabled;
    }

    public void setTokenEnabled(boolean tokenEnabled) {
        this.tokenEnabled = tokenEnabled;
        PreferenceStore.putBoolean("T_K", tokenEnabled);
    }

    public void setGender(@NotNull Gender gender) {
        this.gender = gender;
        PreferenceStore.putInt("U_G_K", gender.ordinal());
    }

    public void setUsername(String username) {
        this.username = username;
        PreferenceStore.putString("U_N_K", username);
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
        PreferenceStore.putInt("U_ST2", userStatus.ordinal());
    }

    public boolean isAppLockEnabled() {
        return appLockEnabled;
    }

    public boolean isBalanceVisible() {
        return balanceVisible;
    }

    /**
     * With force_login_based on, only a BankUser needs login; otherwise login is needed by a
     * registered or verified user who has accounts and is not a guest.
     */
    @Deprecated
    public boolean isLoginRequired() {
        if (MBankApplication.appContext.getResources().getBoolean(R.bool.force_login_based))
            return getUserStatus() == UserStatus.BankUser;
        else
            return isRegisteredOrVerified() && AccountManager.getInstance().hasAccounts() && !isGuest();
    }

    /**
     * Whether the user has logged in (the flag the login stores).
     */
    public boolean isLoggedIn() {
        return PreferenceStore.isLoggedInFlag();
    }

    public void setOtpFingerprintEnabled(boolean otpUseFingerprintPassFlag) {
        PreferenceStore.putBoolean("W_P_O_U_F_K", otpUseFingerprintPassFlag);
    }

    public boolean isHasPendingSync() {
        return hasPendingSync;
    }

    public boolean isFingerprintLockEnabled() {
        return fingerprintLockEnabled;
    }

    /**
     * Recomputes the flag from resources and the store without a full reload, using the same rule
     * as loadSettings.
     */
    public void refreshMigrationStatus() {
        this.migrationStarted = MBankApplication.appContext.getResources().getBoolean(R.bool.start_migration) && PreferenceStore.isMigrationVisible() && PreferenceStore.isConfigEnabled();
    }

    /**
     * With force_login_based on, only Guest status qualifies; otherwise the register status must
     * be VERIFIED or VERIFIED_ACTIVATION_CODE, and the user must either have no accounts or be a
     * guest.
     */
    @Deprecated
    public boolean isGuestLoginRequired() {
        if (MBankApplication.appContext.getResources().getBoolean(R.bool.force_login_based))
            return getUserStatus() == UserStatus.Guest;
        else
            return (getRegisterStatus() == RegisterStatus.VERIFIED || getRegisterStatus() == RegisterStatus.VERIFIED_ACTIVATION_CODE)
                    && (!AccountManager.getInstance().hasAccounts() || isGuest());
    }

    /**
     * Asks UserSessionHelper for the current status instead of reading this object's userStatus
     * field.
     */
    public final boolean isGuest() {
        return UserSessionHelper.getCurrentUserStatus() == UserStatus.Guest;
    }
}
