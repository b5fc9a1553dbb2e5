package unnamed;

import android.content.res.Resources;

import com.lannedor.mbank.sina.R;
import com.google.gson.annotations.SerializedName;

/**
 * The service switches of the remote config (tiles and features the bank turns on or off), plus
 * the cloud sync server (enabled, url). Without a config, one is built from the resources: the
 * club follows bank_club_enable and every other service is off.
 */
public class ChargeStatus {
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("url")
    private String url;
    @SerializedName("billInquiryEnabled")
    private boolean billInquiryEnabled;
    @SerializedName("carServicesEnabled")
    private boolean carServicesEnabled;
    @SerializedName("cardValidationEnabled")
    private boolean cardValidationEnabled;
    @SerializedName("clubEnabled")
    private boolean clubEnabled;
    @SerializedName("consumptionComparisonEnabled")
    private boolean consumptionComparisonEnabled;
    @SerializedName("payBoomEnabled")
    private boolean payBoomEnabled;
    @SerializedName("sejamEnabled")
    private boolean sejamEnabled;
    @SerializedName("cloudEnabled")
    private Boolean cloudEnabled;
    @SerializedName("pushEnabled")
    private Boolean pushEnabled;

    private ChargeStatus() {
    }

    public ChargeStatus(Resources resources) {
        clubEnabled = resources.getBoolean(R.bool.bank_club_enable);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBillInquiryEnabled() {
        return billInquiryEnabled;
    }

    public boolean isCarServicesEnabled() {
        return carServicesEnabled;
    }

    public boolean isCardValidationEnabled() {
        return cardValidationEnabled;
    }

    public boolean isClubEnabled() {
        return clubEnabled;
    }

    public boolean isConsumptionComparisonEnabled() {
        return consumptionComparisonEnabled;
    }

    public boolean isPayBoomEnabled() {
        return payBoomEnabled;
    }

    public boolean isSejamEnabled() {
        return sejamEnabled;
    }

    /**
     * Null when the config leaves it out.
     */
    public Boolean isCloudEnabled() {
        return cloudEnabled;
    }

    /**
     * Null when the config leaves it out.
     */
    public Boolean isPushEnabled() {
        return pushEnabled;
    }
}
