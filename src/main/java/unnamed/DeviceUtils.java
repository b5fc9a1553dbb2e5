package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.sina.R;

/**
 * Screen units, accessibility labels, and the flavour's rooted-device setting.
 */
public class DeviceUtils {

    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpIntToPx(int dp, Context context) {
        return dpToPx((float) dp, context);
    }

    /**
     * Whether rooted devices are refused (R.bool.restrict_rooted_devices).
     */
    public static boolean isSecurityCheckEnabled() {
        return MBankApplication.appContext.getResources().getBoolean(R.bool.restrict_rooted_devices);
    }

    public static void setContentDescription(ImageView imageView, String label, Context context) {
        imageView.setContentDescription(label);
    }
}
