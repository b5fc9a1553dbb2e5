package unnamed;

import com.lannedor.mbank.common.SmsRequestManager;
import com.lannedor.mbank.interfaces.SmsRequest;
import com.lannedor.mbank.interfaces.SmsRequestListener;

/**
 * Sends SMS banking requests through SmsRequestManager and reports to an SmsCallback.
 */
public class SmsManager {

    private static SmsManager instance = null;

    public static SmsManager getInstance() {
        if (null == instance) {
            instance = new SmsManager();
        }
        return instance;
    }

    public void send(SmsRequest request, int smsCode, final SmsCallback callback) {
        SmsRequestManager.getInstance().sendRequestSms(request, smsCode, new SmsRequestListener() {
            @Override
            public void onSmsSendComplete(int smsCode, int sequenceCode) {
                callback.onSmsSent(smsCode, sequenceCode);
            }

            @Override
            public void onSmsPermissionNotGranted(int smsCode) {
                callback.onPermissionDenied(smsCode);
            }

            @Override
            public void onSmsEncryptionFailed(int smsCode) {
                callback.onEncryptionFailed(smsCode);
            }

            @Override
            public void onSmsSizeOverload(int smsCode) {
                callback.onRequestTooLong(smsCode);
            }

            @Override
            public void onSmsNotSend(int smsCode, int smsSendErrorCode) {
                callback.onSendFailed(smsCode, smsSendErrorCode);
            }

            @Override
            public void onSmsOperationNotSupported(int smsCode, String notSupportedOperation) {
                callback.onNotSupported(smsCode, notSupportedOperation);
            }
        });
    }

    public void sendRequest(SmsRequest request, int smsCode, SmsCallback callback) {
        send(request, smsCode, callback);
    }

    public void sendSms(SmsRequest request, int smsCode, SmsCallback callback) {
        send(request, smsCode, callback);
    }
}
