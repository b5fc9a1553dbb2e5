package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.util.Utils;

/**
 * Keyboard, device id, reference number and intent helpers of the screens. The device id and the
 * reference numbers are Utils' (one saved id, one counter).
 */
public class AppUtils {

    /**
     * Hides the soft keyboard of the view that has the focus; nothing without a focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View editText, Activity activity) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The id is the device's, so it is read through the application: pages ask for it while they
     * are built, before they have a context (BaseDashboardFragment's deviceId).
     */
    public static String getDeviceId(Context context) {
        return Utils.getDeviceId(MBankApplication.appContext);
    }

    /**
     * A new reference number for a transaction on every call.
     */
    public static String getNextTransactionRefId(Context context) {
        return Utils.getNextTransactionRefId(context);
    }

    public static String getReferenceNumber(Context context) {
        return getNextTransactionRefId(context);
    }

    public static String getRefNumber(Context context) {
        return getNextTransactionRefId(context);
    }

    public static String generateRefNum(Context context) {
        return getNextTransactionRefId(context);
    }

    public static String generateRefNumber(Context context) {
        return getNextTransactionRefId(context);
    }

    public static String generateTrackId(Context context) {
        return getNextTransactionRefId(context);
    }

    public static int getStatusBarHeight(Context context) {
        return Utils.getStatusBarHeight(context);
    }

    /**
     * The device as the payment gateway is told about it, e.g. "Samsung SM-A505F, Android 11".
     */
    public static String getClientInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public static String toHashString(int hash) {
        return Integer.toHexString(hash);
    }

    /**
     * Ends the loading state of the host activity of a page.
     */
    public static void hideLoading(Activity activity) {
        if (activity instanceof ActionListener)
            ((ActionListener) activity).hideLoading();
    }

    public static void hideProgress(Activity activity) {
        hideLoading(activity);
    }

    /**
     * An intent that opens the url, in the given app when there is one; null when no app on the
     * device can open it.
     */
    public static Intent buildIntent(Context context, String url, String targetPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!TextUtils.isEmpty(targetPackage))
            intent.setPackage(targetPackage);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = buildIntent(context, url, null);
        if (intent != null)
            intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }
}
