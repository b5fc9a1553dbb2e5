package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/**
 * Opens this app's page in the system settings, where a permission the user denied for good can
 * be granted.
 */
public class PermissionSettingsHelper {
    private static PermissionSettingsHelper instance;

    public static synchronized PermissionSettingsHelper getInstance() {
        if (instance == null)
            instance = new PermissionSettingsHelper();
        return instance;
    }

    public void openAppSettings(Fragment fragment) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
        fragment.startActivity(intent);
    }
}
