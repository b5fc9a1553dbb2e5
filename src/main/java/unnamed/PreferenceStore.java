/*
 * Reads and writes the app's persisted settings through static wrappers over PreferenceStore2,
 * each pairing a fixed key string with a typed get or put call and a default that applies when
 * nothing is stored. A large group of getters loads the whole config object stored under
 * MBankConfigKey again on every call, and falls back to a string resource, a ServerAddresses field
 * or a literal when that object, or the field asked for, is absent. Other entries are keyed per
 * call by appending caller input to a prefix: a module code, a loan number, a device serial, a
 * phone number or a from/to date range. Objects go through PreferenceStore2's object calls, loan
 * details through Gson JSON strings, and the credentials and the SMK value through its encrypted
 * string calls. The plain get/put methods at the end reach any key directly in the same store.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.core.pojo.dailyRecommends.DailyRecommendation;
import com.lannedor.mbank.core.pojo.dailyRecommends.DailyRecommends;
import com.lannedor.mbank.network.request.CreditResponse;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.network.response.SuggestionResponse;
import com.lannedor.mbank.notification.PushActiveDeviceMode;
import com.lannedor.mbank.notification.PushDecision;
import com.lannedor.mbank.sina.R;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static getters and setters for the preference items of the application.
 */
public class PreferenceStore {
    /**
     * Key strings for the stored entries. The entry's name in the store is the string value, not
     * the field name, so changing a value stops earlier saved data from being found, while
     * renaming a field has no effect on storage.
     */
    private static final String M_B_A_D_N = "M_B_A_D_N";
    private static final String I_S_L_L = "I_S_L_L";
    private static final String MBankConfigKey = "MBank_Config";
    /**
     * Holds the same string as SetLastKeyboardMode, so setLastKeyboardMode and isLastKeyboardMode
     * write and read one entry.
     */
    private static final String LAST_KEYBOARD_MODE = "LAST_KEYBOARD_MODE";
    private static final String PUSH_ACTIVE_DEVICE = "PUSH_ACTIVE_DEVICE";
    private static final String PUSH_DECISION = "PUSH_DECISION";
    private static final String PUSH_USER_IDENTIFIER = "P_U";
    private static final String SENT_NOTIF_USER_IDENTIFIER = "SENT_NOTIF_USER_IDENTIFIER";
    private static final String SHOWN_C2C_SOURCE_BANKS = "SHOWN_C2C_SOURCE_BANKS";
    private static final String LAST_TR_SYNC_TIME = "LastTrSyncTime";
    /**
     * Prefix only; the loan number is appended, giving one saved entry per loan.
     */
    private static final String LoanDetailKey = "L_D_P_K_";
    private static final String InvitationLink = "InvitationLink";
    private static final String accountIdPayboom = "accountIdPayboom";
    private static final String SUCEN = "SUCEN";
    private static final String CONTINUE_OPEN_DEPOSIT = "CONTINUE_OPEN_DEPOSIT";
    private static final String HOT_SHORTCUT_GUIDE = "HOT_SHORTCUT_GUIDE";
    private static final String SKS = "SKS";
    private static final String CLEN = "CLEN";
    private static final String AgAcV = "AgAcV";
    private static final String ContactCS = "ContactCS";
    private static final String CLUN = "CLUN";
    private static final String CLPW = "CLPW";
    private static final String SetLastKeyboardMode = "LAST_KEYBOARD_MODE";
    private static final String setShowCustomShortcutVisibility = "setShowCustomShortcutVisibility";
    private static final String setHomeQuickActionVisibility = "SetHomeQuickActionVisibility";
    private static final String ClubCredit = "ClubCredit";
    private static final String ClubCreditLT = "ClubCreditLT";
    private static final String PerAccSugKey = "PerAccSug";
    private static final String PerAccSugLT = "PerAccSugLT";
    private static final String DailyRecomendsKey = "Daily_Recomends";
    private static final String DW_ImageId = "DW_ImageId";
    /**
     * Prefixes for the cached category lists and their save times; a "from&to" suffix built from
     * the date range makes a separate entry per range.
     */
    private static final String CatDList = "CatDList";
    private static final String CatDSaveTime = "CatDSaveTime";
    private static final String CatWList = "CatWList";
    private static final String CatWSaveTime = "CatWSaveTime";
    private static final String ShakeCharge = "ShakeCharge";
    private static final String TabHistoryStartTime = "TabHistoryStartTime";
    private static final String HomeFragmentId = "HomeFragmentId";
    private static final String SMK = "SMK";
    private static final String K_I_L_S_B_C_O = "K_I_L_S_B_C_O";
    private static final String K_P_N_S = "K_P_N_S";
    private static final String S_C_O_D_D_K = "S_C_O_D_D_K";
    private static final String Theme_Selected = "ThemeMode";
    private static final String Bank_Club_Score = "BankClubScore";
    private static final String K_L_V_C_F_C_V = "K_L_V_C_F_C_V";
    /**
     * Prefix only; getStoredTimestamp and setStoredTimestamp append the caller's key to it.
     */
    private static final String KEY_GET_TIMESTAMP_OF = "K_G_T_O_";
    /**
     * Prefix only; the module code is appended as text, so module 3 is stored under
     * LastSyncTime_3.
     */
    private static final String SYNC_TIME = "LastSyncTime_";
    private static final String LAST_HISTORY_SYNC_TIME = "LastHistorySyncTime";
    private static final String LAST_CALENDAR_SYNC_TIME = "LastCalendarSyncTime";
    private static final String L_L_U_K = "L_L_U_K";
    private static final String MIGRATION_VISIBILITY = "MigrationVisibility";
    private static final String KEY_LAST_REFRESH_ACCOUNTS_TIME = "LastRefreshAccountsTime";
    private static final String LAST_SHOWN_RECOMMEND_NUMBER = "lastShownRecommend";
    private static final String SPECIAL_DEPOSIT_PATTERN = "SpecialDepositPattern";
    private static final String HELP_URL = "HelpUrl";

    /**
     * The stored pattern of the deposit numbers whose statements show the extra columns; null when
     * none is stored.
     */
    public static String getSpecialDepositPattern() {
        return PreferenceStore2.getString(SPECIAL_DEPOSIT_PATTERN, null);
    }

    /**
     * The stored address of the web help; null when none is stored. Nothing stores one yet, so the
     * help page shows its bundled page.
     */
    public static String getHelpUrl() {
        return PreferenceStore2.getString(HELP_URL, null);
    }

    public static int getLastShownRecommend() {
        // 0 when nothing has been stored yet.
        return PreferenceStore2.getInt(LAST_SHOWN_RECOMMEND_NUMBER, 0);
    }

    public static void setDwImageId(String DwImageId) {
        PreferenceStore2.putString(DW_ImageId, DwImageId);
    }

    /**
     * The amount from which a payment asks for a ticket. Nothing stores another value yet, so every
     * amount does.
     */
    public static long getThresholdAmount() {
        // Read by a literal key rather than one of the fields above, so any writer has to use this
        // exact string.
        return PreferenceStore2.getLong("ticket_threshold_amount", 0L);
    }

    public static long getLastRefreshAccountsTime() {
        return PreferenceStore2.getLong(KEY_LAST_REFRESH_ACCOUNTS_TIME, 0L);
    }

    /**
     * The suffix is empty unless both dates are non-empty; then it is from + "&" + to. With
     * fromDate "a" and toDate "b" the list goes under CatDLista&b. With only one date given, the
     * shared unsuffixed entry is used instead.
     */
    public static void saveCatDList(List<Category> catList, @Nullable String fromDate, @Nullable String toDate) {
        String key = "";
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate))
            key += fromDate + "&" + toDate;
        PreferenceStore2.putObject(CatDList + key, catList);
        // Stamps the save time under the same suffix, so getCatDSaveTime reports the age of this
        // exact range's list.
        PreferenceStore2.putLong(CatDSaveTime + key, System.currentTimeMillis());
    }

    public static long getLastSyncTime(int moduleCode) {
        // 0 when this module has never stored a sync time.
        return PreferenceStore2.getLong(SYNC_TIME + moduleCode, 0L);
    }

    public static void setHomeFragmentId(int id) {
        PreferenceStore2.putInt(HomeFragmentId, id);
    }

    public static Long getStoredTimestamp(String key) {
        // Returns a boxed Long that is 0 when this key was never stamped.
        return PreferenceStore2.getLong(KEY_GET_TIMESTAMP_OF + key, 0L);
    }

    public static void setInvitationLink(@Nullable String invitationLink) {
        PreferenceStore2.putString(InvitationLink, invitationLink);
    }

    public static long getLastTrSyncTime() {
        return PreferenceStore2.getLong(LAST_TR_SYNC_TIME, 0L);
    }

    public static void markBankClubOnboardingShown() {
        PreferenceStore2.putBoolean(K_I_L_S_B_C_O, true);
    }

    public static int getLastVersionCheck() {
        return PreferenceStore2.getInt(K_L_V_C_F_C_V, 0);
    }

    public static void setLastShownRecommend(int number) {
        PreferenceStore2.putInt(LAST_SHOWN_RECOMMEND_NUMBER, number);
    }

    public static @Nullable
    LoanDetailResponse getLoanDetail(String loanNo) {
        // The entry holds the Gson JSON text written by setLoanDetail; no entry for this loan
        // number gives null.
        String json = PreferenceStore2.getString(LoanDetailKey + loanNo, null);
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        // The JSON is mapped back onto LoanDetailResponse by field name with a fresh Gson
        // instance.
        return gson.fromJson(json, LoanDetailResponse.class);
    }

    public static void setLastRefreshAccountsTime(long lastRefreshAccountsTime) {
        PreferenceStore2.putLong(KEY_LAST_REFRESH_ACCOUNTS_TIME, lastRefreshAccountsTime);
    }

    /**
     * Boxed result; 0 when no update time was stored.
     */
    public static Long getLastUpdateTime() {
        return PreferenceStore2.getLong(L_L_U_K, 0L);
    }

    public static void setLastSyncTime(int moduleCode, long syncTime) {
        PreferenceStore2.putLong(SYNC_TIME + moduleCode, syncTime);
    }

    public static String getDeviceName() {
        return PreferenceStore2.getString(M_B_A_D_N, null);
    }

    public static void setLastUpdateTime(long time) {
        PreferenceStore2.putLong(L_L_U_K, time);
    }

    public static Long getRequestTimeout() {
        // Each call parses the stored config again. Without a config the literal 25000 is
        // returned; with one, its own value is returned as it is.
        MBankConfig mBankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        return (mBankConfig != null) ? mBankConfig.getRequestTimeout() : 25000L;
    }

    public static void updateLastTrSyncTime(long newTime) {
        // Only moves the stored time forward: with 500 stored, 400 or 500 is ignored and 600 is
        // written, so results arriving out of order cannot rewind it.
        long lastTrSyncTime = getLastTrSyncTime();
        if (newTime > lastTrSyncTime)
            PreferenceStore2.putLong(LAST_TR_SYNC_TIME, newTime);
    }

    public static @Nullable
    String getConfigOptionalString() {
        MBankConfig mBankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Null both when no config is stored and when the config's field is null.
        return (mBankConfig != null && mBankConfig.getOptionalString() != null) ? mBankConfig.getOptionalString() : null;
    }

    public static void setLastVersionCheck(int lastVersionCheck) {
        PreferenceStore2.putInt(K_L_V_C_F_C_V, lastVersionCheck);
    }

    public static String getMicroServicesIp() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Falls back to the micro_services_ip string resource when the config or its field is
        // null; this reads MBankApplication.appContext, so that context has to be set before the
        // call.
        return (mbankConfig != null && mbankConfig.getMicroServicesIp() != null) ? mbankConfig.getMicroServicesIp()
                : MBankApplication.appContext.getString(R.string.micro_services_ip);
    }

    public static void setDeviceName(String deviceName) {
        PreferenceStore2.putString(M_B_A_D_N, deviceName);
    }

    public static String getLoanUploadDownloadServerIp() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Same fallback rule as getMicroServicesIp, using the loan_upload_download_server_ip
        // resource.
        return (mbankConfig != null && mbankConfig.getLoanUploadDownloadServerIp() != null) ? mbankConfig.getLoanUploadDownloadServerIp()
                : MBankApplication.appContext.getString(R.string.loan_upload_download_server_ip);
    }

    public static void setMigrationVisibility(boolean migrationVisibility) {
        PreferenceStore2.putBoolean(MIGRATION_VISIBILITY, migrationVisibility);
    }

    public static @Nullable
    String getPushUser() {
        return PreferenceStore2.getString(PUSH_USER_IDENTIFIER, null);
    }

    /**
     * Any key may be passed; it is set to true and can be read back with getBooleanFlag or
     * getStoredBoolean.
     */
    public static void markFlag(String flag) {
        PreferenceStore2.putBoolean(flag, true);
    }

    public static String getBaseServerUrl() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // ServerAddresses.promoterName is the default when the config or its base URL is null.
        return (mbankConfig != null && mbankConfig.getBaseServerUrl() != null) ? mbankConfig.getBaseServerUrl() : ServerAddresses.promoterName;
    }

    public static void setLastKeyboardMode(boolean lastKeyboardMode) {
        // Writes the LAST_KEYBOARD_MODE entry, which isLastKeyboardMode reads with true as its
        // default.
        PreferenceStore2.putBoolean(SetLastKeyboardMode, lastKeyboardMode);
    }

    public static PushActiveDeviceMode getPushActiveDeviceMode() {
        // The enum is stored as its int value; when nothing is stored, UNKNOWN's value is read and
        // getByValue maps it back to an enum constant.
        return PushActiveDeviceMode.getByValue(PreferenceStore2.getInt(PUSH_ACTIVE_DEVICE, PushActiveDeviceMode.UNKNOWN.getValue()));
    }

    public static void markPushNotificationSetup() {
        PreferenceStore2.putBoolean(K_P_N_S, true);
    }

    public static PushDecision getPushDecision() {
        // Same int round trip as the device mode, with UNKNOWN as the fallback.
        return PushDecision.getByValue(PreferenceStore2.getInt(PUSH_DECISION, PushDecision.UNKNOWN.getValue()));
    }

    public static void setPushUser(@Nullable String user) {
        PreferenceStore2.putString(PUSH_USER_IDENTIFIER, user);
    }

    public static String getSimType(String deviceSerial) {
        // The key is the serial followed by "simType"; with no entry for that serial the empty
        // string is returned.
        if (PreferenceStore2.contains(deviceSerial + "simType"))
            return PreferenceStore2.getString(deviceSerial + "simType", "");
        return "";
    }

    /**
     * Stores the last type of the active device.
     *
     * @param activeDeviceMode The active device.
     */
    public static void setPushActiveDeviceMode(PushActiveDeviceMode activeDeviceMode) {
        // activeDeviceMode must not be null, since its getValue is called to get the int that is
        // stored.
        PreferenceStore2.putInt(PUSH_ACTIVE_DEVICE, activeDeviceMode.getValue());
    }

    public static String getSentNotifUserIdentifier() {
        return PreferenceStore2.getString(SENT_NOTIF_USER_IDENTIFIER, null);
    }

    public static void setPushDecision(PushDecision pushDecision) {
        // pushDecision must not be null for the same reason; getPushDecision maps the int back.
        PreferenceStore2.putInt(PUSH_DECISION, pushDecision.getValue());
    }

    public static ChargeStatus getResourceConfig(Resources resources) {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Without a config a ChargeStatus built from the resources alone is returned, so this
        // branch never yields null; with a config, the config builds it from the same resources.
        return (mbankConfig != null) ? mbankConfig.getChargeStatus(resources) : new ChargeStatus(resources);
    }

    public static DeviceConfig getDeviceConfig(Resources resources) {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Never null: without one in the config every device switch is unset.
        return (mbankConfig != null && mbankConfig.getDeviceConfig() != null) ? mbankConfig.getDeviceConfig() : new DeviceConfig();
    }

    public static @Nullable
    ChargeConfig getChargeConfig() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Null when no config is stored; otherwise whatever the config holds, which may itself be
        // null.
        return (mbankConfig != null) ? mbankConfig.getChargeConfig() : null;
    }

    public static @Nullable
    String getDirectShopCode() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Null without a config; the shop price getter below follows the same rule.
        return (mbankConfig != null) ? mbankConfig.getDirectShopCode() : null;
    }

    public static @Nullable
    String getDirectShopPrice() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        return (mbankConfig != null) ? mbankConfig.getDirectShopPrice() : null;
    }

    public static void setSentNotifUserIdentifier(String sentNotificationUserIdentifier) {
        PreferenceStore2.putString(SENT_NOTIF_USER_IDENTIFIER, sentNotificationUserIdentifier);
    }

    public static ShakeChargeModel getShakeCharge() {
        // Null when no shake charge object has been stored.
        return PreferenceStore2.getObject(ShakeChargeModel.class, ShakeCharge, null);
    }

    public static void setShakeCharge(ShakeChargeModel shakeCharge) {
        PreferenceStore2.putObject(ShakeCharge, shakeCharge);
    }

    public static boolean getStoredBoolean(String key) {
        // A missing key gives false; a present key gives its stored value, and the true default of
        // the inner read applies only if that read finds nothing.
        if (PreferenceStore2.contains(key)) {
            return PreferenceStore2.getBoolean(key, true);
        }
        return false;
    }

    public static void setShowCustomShortcutVisibility(boolean visibility) {
        PreferenceStore2.putBoolean(setShowCustomShortcutVisibility, visibility);
    }

    public static MBankConfig getShownC2cSourceBanks() {
        // Kept under its own key, separate from the main config entry, even though it is stored
        // with the same MBankConfig type.
        return PreferenceStore2.getObject(MBankConfig.class, SHOWN_C2C_SOURCE_BANKS, null);
    }

    public static void setHomeQuickActionVisibility(boolean visibility) {
        PreferenceStore2.putBoolean(setHomeQuickActionVisibility, visibility);
    }

    public static Long getTabHistoryStartTime(Long defaultVal) {
        // Returns the earlier of the saved time and defaultVal: saved 100 with default 200 gives
        // 100, saved 300 gives 200, and nothing saved gives 200. defaultVal is unboxed, so it must
        // not be null.
        long savedTime = PreferenceStore2.getLong(TabHistoryStartTime, defaultVal);
        return savedTime >= defaultVal ? defaultVal : savedTime;
    }

    public static void setSucenEnabled(boolean sucenEnabled) {
        PreferenceStore2.putBoolean(SUCEN, sucenEnabled);
    }

    /**
     * The flag stays stored until changed again.
     */
    public static void setContinueOpenDepositEnabled(boolean enabled) {
        PreferenceStore2.putBoolean(CONTINUE_OPEN_DEPOSIT, enabled);
    }

    /** True until the dashboard's hot shortcuts guide has been shown once. */
    public static boolean isHotShortcutGuideEnabled() {
        return PreferenceStore2.getBoolean(HOT_SHORTCUT_GUIDE, true);
    }

    public static void setHotShortcutGuideEnabled(boolean enabled) {
        // Passing false after the guide has been shown stops it, since the getter defaults to
        // true.
        PreferenceStore2.putBoolean(HOT_SHORTCUT_GUIDE, enabled);
    }

    public static @NonNull
    String getOrCreateSmk() {
        // Read through PreferenceStore2's decryption; setSmk is the writer, storing it encrypted
        // under the same key.
        String smk = PreferenceStore2.getDecryptedString(SMK, null);
        // When no value is stored, or it is empty, this builds a new random 16-character
        // alphanumeric one. Nothing is written here, so each such call yields a different value
        // until setSmk stores one.
        return ((TextUtils.isEmpty(smk)) ? randomSmk() : smk);
    }

    private static String randomSmk() {
        // 62 symbols, so each of the 16 positions carries about 5.95 bits, close to 95 bits in
        // total.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // nextInt(62) yields 0 to 61, always a valid index into chars, and SecureRandom makes
            // each pick uniform.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static void setShownC2cSourceBanks(MBankConfig config) {
        PreferenceStore2.putObject(SHOWN_C2C_SOURCE_BANKS, config);
    }

    public static String getConfigServerPath() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // The empty string is the default when the config or its server path is null.
        return (mbankConfig != null && mbankConfig.getServerPath() != null) ? mbankConfig.getServerPath() : "";
    }

    public static void setStoredTimestamp(String key, Long timestamp) {
        PreferenceStore2.putLong(KEY_GET_TIMESTAMP_OF + key, timestamp);
    }

    public static Long getAccountIdPayboom() {
        return PreferenceStore2.getLong(accountIdPayboom, 0L);
    }

    public static int getThemeMode() {
        // -1 when no theme mode has been chosen yet.
        return PreferenceStore2.getInt(Theme_Selected, -1);
    }

    public static boolean isSecondDeviceKeyEnabled() {
        // Defaults to true until a false is stored by setSecondDeviceKeyEnabled.
        return PreferenceStore2.getBoolean(S_C_O_D_D_K, true);
    }

    public static void setLoggedInFlag(boolean isLoggedIn) {
        PreferenceStore2.putBoolean(I_S_L_L, isLoggedIn);
    }

    public static SuggestionResponse getPerAccountSuggestion() {
        return PreferenceStore2.getObject(SuggestionResponse.class, PerAccSugKey, null);
    }

    public static @Nullable
    ArrayList<Category> getCatWList(@Nullable String fromDate, @Nullable String toDate) {
        String key = "";
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate))
            key += fromDate + "&" + toDate;

        // Read as an array because a generic List cannot be passed as a class token. The key
        // suffix follows the same rule as saveCatWList, and null comes back when no list was saved
        // for this range.
        Category[] categoryArray = PreferenceStore2.getObject(Category[].class, CatWList + key, null);
        if (categoryArray == null) {
            return null;
        }
        // Copies the array into a fresh ArrayList, so callers get a list they can grow.
        ArrayList<Category> catWList = new ArrayList<>();
        Collections.addAll(catWList, categoryArray);
        return catWList;
    }

    public static void setSmk(@NonNull String secondManagementKey) {
        // Stored through the encrypted call; getOrCreateSmk reads it back decrypted.
        PreferenceStore2.putEncryptedString(SMK, secondManagementKey);
    }

    public static long getPerAccountSuggestionTime() {
        return PreferenceStore2.getLong(PerAccSugLT, 0L);
    }

    public static long getCatWSaveTime(@Nullable String fromDate, @Nullable String toDate) {
        String key = "";
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate))
            key += fromDate + "&" + toDate;
        // 0 when no list was saved for this range, which callers can treat as never fetched.
        return PreferenceStore2.getLong(CatWSaveTime + key, 0);
    }

    public static void setSksEnabled(boolean sksEnabled) {
        PreferenceStore2.putBoolean(SKS, sksEnabled);
    }

    public static int getAgreementAcceptedVersion() {
        // 0 when no agreement version was accepted yet.
        return PreferenceStore2.getInt(AgAcV, 0);
    }

    public static boolean isClubEnabled() {
        return PreferenceStore2.getBoolean(CLEN, false);
    }

    public static void setThemeMode(int mode) {
        PreferenceStore2.putInt(Theme_Selected, mode);
    }

    public static int getConfigMode() {
        // Uses getMbankConfig; mode 1 is the default without a config.
        MBankConfig mbankConfig = getMbankConfig();
        return (mbankConfig != null) ? mbankConfig.getMode() : 1;
    }

    public static boolean isContactSyncEnabled() {
        return PreferenceStore2.getBoolean(ContactCS, false);
    }

    public static void setSecondDeviceKeyEnabled(boolean value) {
        PreferenceStore2.putBoolean(S_C_O_D_D_K, value);
    }

    public static int getBankClubScore() {
        // -1 when no score has been stored.
        return PreferenceStore2.getInt(Bank_Club_Score, -1);
    }

    public static boolean isBankClubOnboardingShown() {
        // False until markBankClubOnboardingShown stores true.
        return PreferenceStore2.getBoolean(K_I_L_S_B_C_O, false);
    }

    public static void saveCatWList(List<Category> catList, @Nullable String fromDate, @Nullable String toDate) {
        String key = "";
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate))
            key += fromDate + "&" + toDate;
        PreferenceStore2.putObject(CatWList + key, catList);
        // The save time shares the list's suffix, so each date range keeps its own timestamp.
        PreferenceStore2.putLong(CatWSaveTime + key, System.currentTimeMillis());
    }

    public static @Nullable
    MBankConfig getMbankConfig() {
        return PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
    }

    public static boolean getBooleanFlag(String flag) {
        // False for any key never written.
        return PreferenceStore2.getBoolean(flag, false);
    }

    public static boolean isCustomShortcutHidden() {
        // Inverted: the shortcut counts as hidden unless true was stored by
        // setShowCustomShortcutVisibility, so with nothing stored it is hidden.
        return !PreferenceStore2.getBoolean(setShowCustomShortcutVisibility, false);
    }

    public static @Nullable
    MBankConfig getCurrentConfig() {
        // Returns exactly what getMbankConfig returns.
        return getMbankConfig();
    }

    public static boolean isLastKeyboardMode() {
        // Defaults to true when no keyboard mode was saved.
        return PreferenceStore2.getBoolean(LAST_KEYBOARD_MODE, true);
    }

    public static boolean isHomeQuickActionHidden() {
        // Inverted like isCustomShortcutHidden: hidden unless true was stored for the quick
        // action.
        return !PreferenceStore2.getBoolean(setHomeQuickActionVisibility, false);
    }

    public static @Nullable
    String getClientPassword() {
        // Decrypted on read; null when none is stored.
        return PreferenceStore2.getDecryptedString(CLPW, null);
    }

    public static boolean isPushNotificationSetup() {
        return PreferenceStore2.getBoolean(K_P_N_S, false);
    }

    public static boolean isSucenEnabled() {
        // Defaults to true, unlike most flags here.
        return PreferenceStore2.getBoolean(SUCEN, true);
    }

    public static @Nullable
    String getClientUsername() {
        // Decrypted like the password; null when none is stored.
        return PreferenceStore2.getDecryptedString(CLUN, null);
    }

    public static boolean isLoggedInFlag() {
        return PreferenceStore2.getBoolean(I_S_L_L, false);
    }

    public static @Nullable
    CreditResponse getClubCredit() {
        return PreferenceStore2.getObject(CreditResponse.class, ClubCredit, null);
    }

    public static boolean isSksEnabled() {
        return PreferenceStore2.getBoolean(SKS, false);
    }

    /**
     * 0 when no credit time was stored.
     */
    public static long getClubCreditTime() {
        return PreferenceStore2.getLong(ClubCreditLT, 0L);
    }

    public static boolean isConfigEnabled() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // False without a config; otherwise the config's own flag.
        return (mbankConfig != null) && mbankConfig.isEnabled();
    }

    public static boolean isMigrationVisible() {
        // Visible by default until false is stored.
        return PreferenceStore2.getBoolean(MIGRATION_VISIBILITY, true);
    }

    public static DailyRecommendation getDailyRecommendation() {
        // Null when no recommendations object is stored; otherwise the recommendation held inside
        // it.
        DailyRecommends dailyRecommends = PreferenceStore2.getObject(DailyRecommends.class, DailyRecomendsKey, null);
        return (dailyRecommends != null) ? dailyRecommends.getDailyRecommendation() : null;
    }

    public static void setLoanDetail(@Nullable LoanDetailResponse loanDetail, String loanNo) {
        Gson gson = new Gson();
        // A null loanDetail becomes the JSON text null, which getLoanDetail parses back to null,
        // so a stored null behaves like no entry.
        PreferenceStore2.putString(LoanDetailKey + loanNo, gson.toJson(loanDetail));
    }

    public static String getDwImageId() {
        return PreferenceStore2.getString(DW_ImageId, null);
    }

    public static void setLastUpdateTimeNow() {
        // Stores DateUtils.nowMillis() under the same key setLastUpdateTime writes, so
        // getLastUpdateTime reads either.
        PreferenceStore2.putLong(L_L_U_K, DateUtils.nowMillis());
    }

    public static Integer getConfigLimit() {
        MBankConfig mBankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // 50 is the default limit without a config.
        return (mBankConfig != null) ? mBankConfig.getLimit() : 50;
    }

    public static void setSimType(String deviceSerial, String simType) {
        // Key is the serial followed by "simType", the same key getSimType checks.
        PreferenceStore2.putString(deviceSerial + "simType", simType);
    }

    /**
     * Marks a number whose SIM type the user picked, so the charge page does not ask again.
     */
    public static void addSavedSimTypeNumber(String number) {
        // Key is the number followed by "savedSimType"; hasSavedSimType reads it with false as
        // default.
        PreferenceStore2.putBoolean(number + "savedSimType", true);
    }

    public static boolean hasSavedSimType(String number) {
        return PreferenceStore2.getBoolean(number + "savedSimType", false);
    }

    public static @Nullable
    ArrayList<Category> getCatDList(@Nullable String fromDate, @Nullable String toDate) {
        String key = "";
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate))
            key += fromDate + "&" + toDate;
        // Same key suffix rule as saveCatDList; null when nothing was saved for the range.
        Category[] categoryArray = PreferenceStore2.getObject(Category[].class, CatDList + key, null);
        if (categoryArray == null) {
            return null;
        }
        // Copied into a growable ArrayList for the caller.
        ArrayList<Category> catDList = new ArrayList<>();
        Collections.addAll(catDList, categoryArray);
        return catDList;
    }

    public static void setPerAccountSuggestion(SuggestionResponse suggestionResponse) {
        PreferenceStore2.putObject(PerAccSugKey, suggestionResponse);
    }

    public static long getCatDSaveTime(@Nullable String fromDate, @Nullable String toDate) {
        String key = "";
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate))
            key += fromDate + "&" + toDate;
        // 0 when no list was saved for this range.
        return PreferenceStore2.getLong(CatDSaveTime + key, 0);
    }

    public static void setPerAccountSuggestionTime(long suggestionTime) {
        PreferenceStore2.putLong(PerAccSugLT, suggestionTime);
    }

    public static ConfigSettings getConfigSettings() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Null when no config is stored.
        return (mbankConfig != null) ? mbankConfig.getSettings() : null;
    }

    public static void setAgreementAcceptedVersion(int agreementAcceptedVersion) {
        PreferenceStore2.putInt(AgAcV, agreementAcceptedVersion);
    }

    public static String getConfigHostName() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Unlike most getters here, a config whose host name is null returns that null; the
        // ServerAddresses default is used only when no config is stored.
        return (mbankConfig != null) ? mbankConfig.getHostName() : ServerAddresses.emergencyChargeDefault;
    }

    public static void setBankClubScore(int bankClubScore) {
        PreferenceStore2.putInt(Bank_Club_Score, bankClubScore);
    }

    public static int getConfigRetryCount() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // Zero counts as unset: a config with retry count 0 falls back to the ServerAddresses
        // value just as a missing config does.
        return (mbankConfig != null && mbankConfig.getRetryCount() != 0) ? mbankConfig.getRetryCount() : ServerAddresses.emergencyChargeDefaultAmount;
    }

    public static void setClubEnabled(boolean clubEnabled) {
        PreferenceStore2.putBoolean(CLEN, clubEnabled);
    }

    public static int getConfigMaxAttempts() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        // 3 is used both when no config is stored and when its value is 0.
        return (mbankConfig != null && mbankConfig.getMaxAttempts() != 0) ? mbankConfig.getMaxAttempts() : 3;
    }

    public static void setClientPassword(@Nullable String clientPassword) {
        PreferenceStore2.putEncryptedString(CLPW, clientPassword);
    }

    public static @NonNull
    String getUserPassUrl() {
        // Starts null so a missing config and a config with no URL both end up at the resource
        // fallback.
        String url = null;
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        if (mbankConfig != null) {
            url = mbankConfig.getUserPassUrl();
        }
        // Reads the get_mobile_bank_user_pass_url resource through MBankApplication.appContext, so
        // the result is never null.
        return (url != null) ? url : MBankApplication.appContext.getString(R.string.get_mobile_bank_user_pass_url);
    }

    public static int getHomeFragmentId() {
        // 1001 is the home fragment id used until another is stored.
        return PreferenceStore2.getInt(HomeFragmentId, 1001);
    }

    public static void setClientUsername(@Nullable String clientUsername) {
        // Stored encrypted, like the password.
        PreferenceStore2.putEncryptedString(CLUN, clientUsername);
    }

    public static void setClubCredit(@Nullable CreditResponse creditResponse) {
        PreferenceStore2.putObject(ClubCredit, creditResponse);
    }

    public static String getConfigKeyString() {
        MBankConfig mbankConfig = PreferenceStore2.getObject(MBankConfig.class, MBankConfigKey, null);
        return (mbankConfig != null && mbankConfig.getKeyString() != null) ? mbankConfig.getKeyString() : "";
    }

    public static void setClubCreditTime(long creditTime) {
        PreferenceStore2.putLong(ClubCreditLT, creditTime);
    }

    public static @Nullable
    String getInvitationLink() {
        return PreferenceStore2.getString(InvitationLink, null);
    }

    public static void setContactSyncEnabled(boolean contactSyncEnabled) {
        PreferenceStore2.putBoolean(ContactCS, contactSyncEnabled);
    }

    /**
     * Pass-through accessors for keys not covered above; they use the same store, so a key string
     * passed here reaches any entry named above with that string.
     */
    public static String getString(String key, String defaultValue) {
        return PreferenceStore2.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        PreferenceStore2.putString(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceStore2.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceStore2.putBoolean(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return PreferenceStore2.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        PreferenceStore2.putInt(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return PreferenceStore2.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        PreferenceStore2.putLong(key, value);
    }

    public static void putEncryptedString(String key, String value) {
        // Values written here can be read back only through the decrypting read.
        PreferenceStore2.putEncryptedString(key, value);
    }

    public static void remove(String key) {
        PreferenceStore2.remove(key);
    }

    /**
     * The version of the app rules in the stored config; 0 without a config, so no agreement is
     * asked for before the first config arrives.
     */
    public static int getConfigCount() {
        MBankConfig mbankConfig = getMbankConfig();
        return (mbankConfig != null) ? mbankConfig.getAgreementVersion() : 0;
    }

    /**
     * When the history pager last loaded the current month; zero means never.
     */
    public static long getLastHistorySyncTime() {
        return PreferenceStore2.getLong(LAST_HISTORY_SYNC_TIME, 0L);
    }

    public static void setLastHistorySyncTime(long time) {
        // Overwrites the time unconditionally, unlike updateLastTrSyncTime.
        PreferenceStore2.putLong(LAST_HISTORY_SYNC_TIME, time);
    }

    /**
     * When the calendar last reloaded its events.
     */
    public static void setLastCalendarSyncTime(long time) {
        PreferenceStore2.putLong(LAST_CALENDAR_SYNC_TIME, time);
    }
}
