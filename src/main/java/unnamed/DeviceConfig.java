package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The device part of the remote config: whether direct shopping is on, whether this device is
 * registered, and whether the tablet layout is used. The first two are null when the config
 * leaves them out.
 */
public class DeviceConfig {
    @SerializedName("directShopEnabled")
    private Boolean directShopEnabled;
    @SerializedName("registered")
    private Boolean registered;
    @SerializedName("tabletLayout")
    private boolean tabletLayout;

    public Boolean isDirectShopEnabled() {
        return directShopEnabled;
    }

    public Boolean isRegistered() {
        return registered;
    }

    public boolean isTabletLayout() {
        return tabletLayout;
    }
}
