package unnamed;

import com.lannedor.mbank.interfaces.SmsRequest;

/**
 * Sends SMS banking requests; see SmsManager.
 */
public class SmsRequestSender {

    private static SmsRequestSender instance = null;

    public static SmsRequestSender getInstance() {
        if (null == instance) {
            instance = new SmsRequestSender();
        }
        return instance;
    }

    public void send(SmsRequest request, int smsCode, SmsCallback callback) {
        SmsManager.getInstance().send(request, smsCode, callback);
    }
}
