package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Push and notification switches of the remote config. Each is null when the config leaves it out.
 */
public class ConfigSettings {
    @SerializedName("pushEnabled")
    private Boolean pushEnabled;
    @SerializedName("notificationEnabled")
    private Boolean notificationEnabled;

    public Boolean getPushEnabled() {
        return pushEnabled;
    }

    public Boolean getNotificationEnabled() {
        return notificationEnabled;
    }
}
