package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lannedor.mbank.MBankApplication;

/**
 * The Google Maps key that the given package declares in its manifest
 * (meta-data com.google.android.geo.API_KEY), or null.
 */
public class MapKeyProvider {

    public String getKey(String packageName) {
        try {
            ApplicationInfo info = MBankApplication.appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
