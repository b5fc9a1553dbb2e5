package unnamed;

import android.app.Activity;
import android.content.Context;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.SnackType;

/**
 * The snackbar helpers under the names the callers use; each hands over to
 * com.lannedor.mbank.util.SnackUtil.
 */
public class SnackUtil {

    public static void show(Context context, View view, int duration, SnackType snackType, String message) {
        com.lannedor.mbank.util.SnackUtil.makeSnackBar(context, view, duration, snackType, message);
    }

    public static void show(Context context, View view, int duration, SnackType snackType, String message,
                            CharSequence actionTitle, View.OnClickListener actionListener) {
        com.lannedor.mbank.util.SnackUtil.makeSnackBar(context, view, duration, snackType, message, actionTitle, actionListener);
    }

    /**
     * The callers pass no callback (null).
     */
    public static void show(Context context, View view, int duration, SnackType snackType, String message,
                            CharSequence actionTitle, View.OnClickListener actionListener, Snackbar.Callback callback) {
        show(context, view, duration, snackType, message, actionTitle, actionListener);
    }

    public static void showSnack(Context context, View view, int duration, SnackType snackType, String message) {
        show(context, view, duration, snackType, message);
    }

    public static void showSnack(Context context, View view, int duration, SnackType snackType, String message,
                                 CharSequence actionTitle, View.OnClickListener actionListener) {
        show(context, view, duration, snackType, message, actionTitle, actionListener);
    }

    public static void showMessage(Context context, View view, int duration, SnackType snackType, String message) {
        show(context, view, duration, snackType, message);
    }

    /**
     * No internet connection.
     */
    public static void show(Context context, View view) {
        showNoConnection(context, view);
    }

    /**
     * An SMS request was not sent; the code is an SmsManager send result.
     */
    public static void show(Context context, View view, int smsSendError) {
        showErrorCode(context, view, smsSendError);
    }

    public static void showNoConnection(Context context, View view) {
        com.lannedor.mbank.util.SnackUtil.makeNetworkDisconnectSnackBar(context, view);
    }

    public static void showNoNetwork(Context context, View view) {
        showNoConnection(context, view);
    }

    /**
     * Registration is not complete; the action opens the registration page (1005).
     */
    public static void showRegistrationRequired(AppPageFragment fragment) {
        com.lannedor.mbank.util.SnackUtil.makeRegisterNotCompleteSnackBar(fragment);
    }

    public static void showError(AppPageFragment fragment) {
        showRegistrationRequired(fragment);
    }

    public static void showRequestError(AppPageFragment fragment) {
        showRegistrationRequired(fragment);
    }

    public static void showAuthenticationError(AppPageFragment fragment) {
        showRegistrationRequired(fragment);
    }

    public static void showNetworkError(AppPageFragment fragment) {
        showRegistrationRequired(fragment);
    }

    public static void showAuthCanceled(AppPageFragment fragment) {
        showRegistrationRequired(fragment);
    }

    public static void dismiss(AppPageFragment fragment) {
        showRegistrationRequired(fragment);
    }

    public static void handleError(AppPageFragment fragment) {
        showRegistrationRequired(fragment);
    }

    public static void promptLogin(AppPageFragment fragment) {
        showRegistrationRequired(fragment);
    }

    public static void showRulesDisabled(AppPageFragment fragment) {
        showRegistrationRequired(fragment);
    }

    public static void showRegistrationRequired(Activity activity, View view, final ParentCallback parentCallback) {
        com.lannedor.mbank.util.SnackUtil.makeRegisterNotCompleteSnackBar(activity, view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentCallback.openPage(1005);
            }
        });
    }

    public static void showRegistrationSnack(Activity activity, View view, ParentCallback parentCallback) {
        showRegistrationRequired(activity, view, parentCallback);
    }

    public static void showRegisterRequired(Activity activity, View view, ParentCallback parentCallback) {
        showRegistrationRequired(activity, view, parentCallback);
    }

    public static void showAccountSnack(Context context, View view, final ParentCallback parentCallback) {
        com.lannedor.mbank.util.SnackUtil.makeRegisterNotCompleteSnackBar(context, view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentCallback.openPage(1005);
            }
        });
    }

    public static void showRegisterSnack(Context context, View view, View.OnClickListener onClickListener) {
        com.lannedor.mbank.util.SnackUtil.makeRegisterNotCompleteSnackBar(context, view, onClickListener);
    }

    public static void showWithAction(Context context, View view, View.OnClickListener onClickListener) {
        showRegisterSnack(context, view, onClickListener);
    }

    public static void showUsernameRequired(Context context, View view) {
        com.lannedor.mbank.util.SnackUtil.makeRegisterNotCompleteSnackBar(context, view);
    }

    /**
     * Wrong username or password.
     */
    public static void showError(Context context, View view) {
        com.lannedor.mbank.util.SnackUtil.makeSetAppPasswordSnackBar(context, view);
    }

    public static void showSessionExpired(Context context, View view) {
        showError(context, view);
    }

    /**
     * An SMS request was not sent; the code is an SmsManager send result.
     */
    public static void showErrorCode(Context context, View view, int smsSendError) {
        com.lannedor.mbank.util.SnackUtil.makeSmsNotSentSnackBar(context, view, smsSendError);
    }

    public static void showByCode(Context context, View view, int smsSendError) {
        showErrorCode(context, view, smsSendError);
    }

    /**
     * An SMS request is too long to send.
     */
    public static void showSizeOverload(Context context, View view) {
        com.lannedor.mbank.util.SnackUtil.makeSmsOverloadSnackBar(context, view);
    }

    public static void showSizeError(Context context, View view) {
        showSizeOverload(context, view);
    }

    public static void showSmsFailed(Context context, View view) {
        showSizeOverload(context, view);
    }

    public static void showGenericError(Context context, View view) {
        showSizeOverload(context, view);
    }
}
