/*
 * Holds app-wide helpers behind one shared instance. It reads the server address from a string
 * resource and builds the user's phone text, the process name and image URLs from it and from
 * fixed literals.
 */
package unnamed;

import android.content.Context;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.sina.R;

public class AppConfig {
    public static AppConfig sharedInstance = new AppConfig();

    public static AppConfig getInstance() {
        return sharedInstance;
    }

    public static String getBoomServerIp() {
        return MBankApplication.appContext.getString(R.string.boom_server_ip);
    }

    public String getFormattedUserPhone() {
        return formatPhoneNumber(SettingManager.getInstance().getPinNumber());
    }

    public String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() < 10) {
            return "";
        }
        // Keeps the last ten characters and puts +98 in front, so "00123456789" becomes
        // "+980123456789". Null or fewer than ten characters gives an empty string.
        return "+98" + phoneNumber.substring(phoneNumber.length() - 10);
    }

    public String getProcessName(Context context) {
        return "com.example.payments.bankholder:".replace("bankholder", getFlavorSuffix()) + DeviceUtil.getDeviceInfo(context).getProcessSuffix();
    }

    public String getImageUrl(String imageName) {
        // No separator is added after the resource value, so any trailing slash has to come from
        // that string.
        return getBoomServerIp() + "mediaAssets/images/" + imageName + "_actual.jpg";
    }

    public final CharSequence getFlavorSuffix() {
        String[] applicationClassPathMatrix = "com.example.banking.flavor".split("\\.");
        // The four-part literal splits to index 3 "flavor" with no fifth part, so the result is
        // "flavor", which getProcessName puts in place of "bankholder".
        return applicationClassPathMatrix[3] + (applicationClassPathMatrix.length == 5 ? "." + applicationClassPathMatrix[4] : "");
    }
}
