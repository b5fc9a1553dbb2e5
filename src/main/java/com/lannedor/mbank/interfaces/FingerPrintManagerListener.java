/*
 * Receives the fingerprint outcome: one success callback, plus seven callbacks that each name a
 * distinct reason fingerprint use failed or is unavailable.
 */
package com.lannedor.mbank.interfaces;

public interface FingerPrintManagerListener {
    void onFingerPrintAuthorized();

    void onCipherInitFailed();

    void onKeyGenerationFailed();

    void onKeyguardNotSecure();

    void onEnrolledFingerprintsNotExist();

    void onHardwareNotDetect();

    void onPermissionDenied();

    void onSdkVersionNotSupported();
}
