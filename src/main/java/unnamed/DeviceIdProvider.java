package unnamed;

import com.lannedor.mbank.MBankApplication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The device id that requests carry (DEVICE_ID header, device fields, ref_num): the Android id of
 * the device for this app's signing key, "" when the device reports none.
 */
public class DeviceIdProvider {

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /**
     * The id is the device's, so it is read through the application: pages ask for it while they are
     * built, before they have a context.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(MBankApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }

    /**
     * An intent that views url, or alternativeUrl when no app on the device opens url; null when
     * neither can be opened.
     */
    public static Intent buildIntent(Context context, String url, String alternativeUrl) {
        for (String address : new String[]{url, alternativeUrl}) {
            if (TextUtils.isEmpty(address)) {
                continue;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
        }
        return null;
    }
}
