package unnamed;

import com.lannedor.mbank.interfaces.SmsRequest;

/**
 * A bank request that can also go by SMS (see SmsRequest).
 */
public interface ApiRequest2 extends SmsRequest {
}
