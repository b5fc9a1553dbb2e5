package unnamed;

import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The remote configuration "MBank_Config_V2" that SplashActivity loads and PreferenceStore keeps
 * under "MBank_Config". Absent values are null (0 for the int ones); PreferenceStore supplies the
 * defaults.
 */
public class MBankConfig {
    /** Whether the migration to the new app is on (SettingManager.refreshMigrationStatus). */
    @SerializedName("enabled")
    private boolean enabled;
    /** Version of the app rules; a user who accepted an older one sees AgreementActivity. */
    @SerializedName("agreementVersion")
    private int agreementVersion;
    @SerializedName("mode")
    private int mode;
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("retryCount")
    private int retryCount;
    @SerializedName("maxAttempts")
    private int maxAttempts;
    @SerializedName("requestTimeout")
    private Long requestTimeout;
    @SerializedName("eventLoggingLimit")
    private Integer eventLoggingLimit;
    @SerializedName("optionalString")
    private String optionalString;
    @SerializedName("hostName")
    private String hostName;
    @SerializedName("serverPath")
    private String serverPath;
    @SerializedName("keyString")
    private String keyString;
    @SerializedName("baseServerUrl")
    private String baseServerUrl;
    @SerializedName("microServicesIp")
    private String microServicesIp;
    @SerializedName("loanUploadDownloadServerIp")
    private String loanUploadDownloadServerIp;
    @SerializedName("userPassUrl")
    private String userPassUrl;
    @SerializedName("averageUrl")
    private String averageUrl;
    @SerializedName("achMinAmount")
    private Long achMinAmount;
    @SerializedName("achMaxAmount")
    private Long achMaxAmount;
    @SerializedName("chargeStatus")
    private ChargeStatus chargeStatus;
    @SerializedName("settings")
    private ConfigSettings settings;
    /** The banks whose cards can be a transfer source; the transfer screens list them. */
    @SerializedName("sourceBanks")
    private List<String> sourceBanks;
    @SerializedName("deviceConfig")
    private DeviceConfig deviceConfig;
    @SerializedName("chargeConfig")
    private ChargeConfig chargeConfig;
    /** Which operators' amazing charges are on by default (ChargeInternetListFragment). */
    @SerializedName("amazingConfig")
    private AmazingConfig amazingConfig;
    @SerializedName("directShopCode")
    private String directShopCode;
    @SerializedName("directShopPrice")
    private String directShopPrice;

    public boolean isEnabled() {
        return enabled;
    }

    public int getAgreementVersion() {
        return agreementVersion;
    }

    public int getMode() {
        return mode;
    }

    public Integer getLimit() {
        return limit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public Long getRequestTimeout() {
        return requestTimeout;
    }

    public Integer getEventLoggingLimit() {
        return eventLoggingLimit;
    }

    public String getOptionalString() {
        return optionalString;
    }

    public String getHostName() {
        return hostName;
    }

    public String getServerPath() {
        return serverPath;
    }

    public String getKeyString() {
        return keyString;
    }

    public String getBaseServerUrl() {
        return baseServerUrl;
    }

    public String getMicroServicesIp() {
        return microServicesIp;
    }

    public String getLoanUploadDownloadServerIp() {
        return loanUploadDownloadServerIp;
    }

    public String getUserPassUrl() {
        return userPassUrl;
    }

    public String averageUrl() {
        return averageUrl;
    }

    public Long getAchMinAmount() {
        return achMinAmount;
    }

    public Long getAchMaxAmount() {
        return achMaxAmount;
    }

    /**
     * The service switches; built from the resources when the config has none.
     */
    public ChargeStatus getChargeStatus(Resources resources) {
        return chargeStatus != null ? chargeStatus : new ChargeStatus(resources);
    }

    public ChargeStatus getResourceConfig(Resources resources) {
        return getChargeStatus(resources);
    }

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public ChargeConfig getChargeConfig() {
        return chargeConfig;
    }

    public AmazingConfig getAmazingConfig() {
        return amazingConfig;
    }

    public String getDirectShopCode() {
        return directShopCode;
    }

    public String getDirectShopPrice() {
        return directShopPrice;
    }

    public ConfigSettings getSettings() {
        return settings;
    }

    public ConfigSettings getSettings(Resources resources) {
        return settings;
    }

    /**
     * Empty when the config names no source banks.
     */
    public List<String> getSourceBanks() {
        return sourceBanks != null ? sourceBanks : Collections.emptyList();
    }
}
