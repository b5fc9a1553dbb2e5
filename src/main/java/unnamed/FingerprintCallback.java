package unnamed;

import android.app.Activity;

/**
 * What a fingerprint prompt tells its page: the outcome of the scan and of its dialog. getActivity
 * gives the page's activity, whose context the prompt uses.
 */
public interface FingerprintCallback {
    Activity getActivity();

    void onSucceeded();

    void onFailure();

    void onError();

    void onHelp();

    void onCancel();

    void onDismiss();

    void onReset();

    void onPermissionNeeded();
}
