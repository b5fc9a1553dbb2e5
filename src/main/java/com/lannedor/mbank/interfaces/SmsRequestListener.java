package com.lannedor.mbank.interfaces;

/**
 * Outcome of sending an SMS banking request; each call carries the request's code.
 */
public interface SmsRequestListener {
    void onSmsSendComplete(int smsCode, int sequenceCode);

    void onSmsPermissionNotGranted(int smsCode);

    void onSmsEncryptionFailed(int smsCode);

    void onSmsSizeOverload(int smsCode);

    void onSmsNotSend(int smsCode, int smsSendErrorCode);

    void onSmsOperationNotSupported(int smsCode, String notSupportedOperation);
}
