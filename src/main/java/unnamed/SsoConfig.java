package unnamed;

import android.content.Context;

/**
 * What the SSO verification flows send for this device: the device id that the SSO server ties
 * the mobile number to.
 */
public class SsoConfig {
    private static SsoConfig instance;

    public static synchronized SsoConfig getInstance() {
        if (instance == null)
            instance = new SsoConfig();
        return instance;
    }

    public String getClientKey(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    public String getSsoConfig(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }
}
