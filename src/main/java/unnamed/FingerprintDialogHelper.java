package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.lannedor.mbank.view.FingerprintAuthenticationDialog;

/**
 * Fingerprint scan through FingerprintManager with the app's fingerprint dialog shown meanwhile;
 * the dialog's cancel button stops the scan. dialog is the one currently shown.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogHelper extends FingerprintManager.AuthenticationCallback {
    public static FingerprintAuthenticationDialog dialog;

    private final FingerprintCallback callback;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private boolean ready;

    private FingerprintDialogHelper(FingerprintCallback callback) {
        this.callback = callback;
    }

    public static FingerprintDialogHelper create(FingerprintCallback callback) {
        return new FingerprintDialogHelper(callback);
    }

    /**
     * True when the device has a fingerprint reader; false without the service.
     */
    public static boolean isAvailable(Context context) {
        try {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.isHardwareDetected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when at least one finger is enrolled; false without the permission or the service.
     */
    public static boolean hasEnrolledFingerprints(Context context) {
        try {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Ready when the permission is granted and a finger is enrolled; without the permission the
     * page is asked to request it.
     */
    public void init() {
        ready = false;
        Activity activity = callback.getActivity();
        if (activity == null)
            return;
        if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionNeeded();
            return;
        }
        fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        ready = fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isReady() {
        return ready;
    }

    public void startListening() {
        cancellationSignal = new CancellationSignal();
        dialog = new FingerprintAuthenticationDialog(callback.getActivity(), cancellationSignal);
        dialog.setOnDismissListener(d -> callback.onDismiss());
        dialog.show();
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (dialog != null) dialog.dismiss();
        dialog = null;
        callback.onSucceeded();
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onFailure();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        if (dialog != null) dialog.setStatusMessage(String.valueOf(helpString));
        callback.onHelp();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (dialog != null) dialog.dismiss();
        dialog = null;
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED)
            callback.onCancel();
        else
            callback.onError();
    }
}
