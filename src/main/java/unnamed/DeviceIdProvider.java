package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id that requests carry (DEVICE_ID header, device fields, ref_num): the Android id of
 * the device for this app's signing key, "" when the device reports none.
 */
public class DeviceIdProvider {

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }
}
