package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lannedor.mbank.enums.SmsOperation;

/**
 * Device, keyboard and SMS-reply helpers under the names these screens use; the work is done by
 * AppUtils, KeyboardUtil and MoneyFormatter.
 */
public class Utils {

    public static String getDeviceId(Context context) {
        return AppUtils.getDeviceId(context);
    }

    public static String getNextTransactionRefId(Context context) {
        return AppUtils.getNextTransactionRefId(context);
    }

    public static void hideKeyboard(Activity activity) {
        AppUtils.hideKeyboard(activity);
    }

    public static void hideKeyboard(View view, Activity activity) {
        KeyboardUtil.hideKeyboard(view);
    }

    public static long parseAmount(String amount) {
        return MoneyFormatter.parseAmount(amount);
    }

    public static String getOperationName(SmsOperation operation) {
        return MoneyFormatter.getOperationName(operation);
    }

    public static String formatSmsText(SmsOperation operation, boolean success, String errorMessage) {
        return MoneyFormatter.getSmsNotificationText(operation, success, errorMessage);
    }

    /**
     * The code field of an SMS banking reply, or null when the reply has none.
     */
    public static Object getResponseMessage(String reply) {
        String code = MoneyFormatter.getResponseCode(reply);
        return code.isEmpty() ? null : code;
    }

    /**
     * The message field of an SMS banking reply, or the whole reply when it has no code.
     */
    public static String getResponseDetail(String reply) {
        return MoneyFormatter.getErrorMessage(reply);
    }
}
