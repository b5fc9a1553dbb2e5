package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The installed app's version and name, and facts about the device, for requests, logs and the
 * start-up re-seeding by version code. The package info is read once, on the first getInstance.
 */
public class DeviceUtil {
    private static DeviceUtil instance;
    private final int versionCode;
    private final String versionName;
    private final String appName;

    private DeviceUtil(Context context) {
        int code = 0;
        String name = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = code;
        versionName = name;
        appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static synchronized DeviceUtil getInstance(Context context) {
        if (instance == null)
            instance = new DeviceUtil(context.getApplicationContext());
        return instance;
    }

    public static DeviceUtil getDeviceInfo(Context context) {
        return getInstance(context);
    }

    /**
     * The part of this process's name after the ':' (empty in the app's main process).
     */
    public String getProcessSuffix() {
        String processName = android.app.Application.getProcessName();
        int colon = processName == null ? -1 : processName.indexOf(':');
        return colon < 0 ? "" : processName.substring(colon + 1);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppVersion() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOSVersion() {
        return getOsVersion();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
