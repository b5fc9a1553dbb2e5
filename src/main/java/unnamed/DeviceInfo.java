package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lannedor.mbank.BuildConfig;

/**
 * What the app tells a partner service about itself and the device: client, OS, application and
 * its version, device brand and model, network type and the user's mobile number.
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null)
            instance = new DeviceInfo();
        return instance;
    }

    public String getClient(Context context) {
        return context.getPackageName();
    }

    public String getOs() {
        return "android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getApplication() {
        return BuildConfig.APPLICATION_ID;
    }

    public String getApplicationVersion(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    public String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * The active network's type name (WIFI, MOBILE, ...), "NONE" without a connection.
     */
    public String getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    public String getPhoneNumber() {
        return SettingManager.getInstance().getPinNumber();
    }
}
