package unnamed;

/**
 * Outcome of sending an SMS banking request; each call carries the request's code.
 * The senders call onSmsSent, onPermissionDenied, onNotSupported, onRequestTooLong, onEncryptionFailed and
 * onSendFailed; each outcome is passed on to the names that the screens override for it.
 */
public abstract class SmsCallback {

    // sent: the reply SMS is awaited
    public void onSmsSent(int smsCode, int sequence) {
        onSmsSendComplete(smsCode, sequence);
    }

    public void onSmsSendComplete(int smsCode, int sequence) {
        onSmsWaiting(smsCode, sequence);
    }

    public void onSmsWaiting(int smsCode, int sequence) {
    }

    // the SMS permissions are not granted
    public void onPermissionDenied(int smsCode) {
        onSmsPermissionNotGranted(smsCode);
    }

    public void onSmsPermissionNotGranted(int smsCode) {
        onSmsPermissionDenied(smsCode);
        onSmsSent(smsCode);
        onNoChange(smsCode);
    }

    public void onSmsPermissionDenied(int smsCode) {
    }

    public void onSmsSent(int smsCode) {
    }

    public void onNoChange(int smsCode) {
    }

    // the operation can't go by SMS
    public void onNotSupported(int smsCode, String message) {
        onSmsOperationNotSupported(smsCode, message);
    }

    public void onSmsOperationNotSupported(int smsCode, String message) {
    }

    // the encrypted request is longer than one SMS
    public void onRequestTooLong(int smsCode) {
        onSmsSizeOverload(smsCode);
    }

    public void onSmsSizeOverload(int smsCode) {
        onSmsNoResponse(smsCode);
        onSmsFailed(smsCode);
        onSmsError(smsCode);
    }

    public void onSmsNoResponse(int smsCode) {
    }

    public void onSmsFailed(int smsCode) {
    }

    public void onSmsError(int smsCode) {
    }

    // the request could not be encrypted
    public void onEncryptionFailed(int smsCode) {
        onSmsEncryptionFailed(smsCode);
    }

    public void onSmsEncryptionFailed(int smsCode) {
        onSmsSendFailed(smsCode);
        onSmsRejected(smsCode);
        onSendFailed(smsCode);
    }

    public void onSmsSendFailed(int smsCode) {
    }

    public void onSmsRejected(int smsCode) {
    }

    public void onSendFailed(int smsCode) {
    }

    // the SMS was not sent; errorCode as SmsRequestManager.SMS_SEND_*
    public void onSendFailed(int smsCode, int errorCode) {
        onSmsNotSend(smsCode, errorCode);
    }

    public void onSmsNotSend(int smsCode, int errorCode) {
        onSmsErrorReceived(smsCode, errorCode);
        onSmsError(smsCode, errorCode);
        onSmsStatus(smsCode, errorCode);
        onOperatorError(smsCode, errorCode);
    }

    public void onSmsErrorReceived(int smsCode, int errorCode) {
    }

    public void onSmsError(int smsCode, int errorCode) {
    }

    public void onSmsStatus(int smsCode, int errorCode) {
    }

    public void onOperatorError(int smsCode, int errorCode) {
    }
}
