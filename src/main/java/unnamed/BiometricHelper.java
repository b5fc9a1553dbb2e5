package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint scan without a dialog of the app's own, for devices that show their own prompt
 * (Samsung). Listens through FingerprintManager; cancellationSignal stops the scan in progress.
 */
@TargetApi(Build.VERSION_CODES.M)
public class BiometricHelper extends FingerprintManager.AuthenticationCallback {
    public static CancellationSignal cancellationSignal;

    private final Activity activity;
    private final FingerprintCallback callback;
    private FingerprintManager fingerprintManager;
    private boolean ready;

    private BiometricHelper(Activity activity, FingerprintCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static BiometricHelper create(Activity activity, FingerprintCallback callback) {
        return new BiometricHelper(activity, callback);
    }

    /**
     * True when the device has a fingerprint reader with at least one enrolled finger; false
     * without the permission or the service.
     */
    public static boolean isAvailable(Context context) {
        try {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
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
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onSucceeded();
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onFailure();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        callback.onHelp();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED)
            callback.onCancel();
        else
            callback.onError();
    }
}
