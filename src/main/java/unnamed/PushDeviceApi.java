package unnamed;

import com.lannedor.mbank.network.request.DisableDefaultPushReceiverDeviceRequest;
import com.lannedor.mbank.network.request.GetPushEncryptionKeyRequest;
import com.lannedor.mbank.network.request.NotificationAckRequest;
import com.lannedor.mbank.network.request.PushEncryptionKeyAckRequest;
import com.lannedor.mbank.network.response.DisablePushReceiverDeviceResponse;
import com.lannedor.mbank.network.response.GetPushEncryptionKeyResponse;
import com.lannedor.mbank.network.response.NotificationAckResponse;
import com.lannedor.mbank.network.response.PushEncryptionKeyAckResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Push-server endpoints (PushApiProvider), all POST with the request object as the body.
 */
public interface PushDeviceApi {

    @POST("push/ack")
    Call<NotificationAckResponse> notificationAck(@Body NotificationAckRequest body);

    @POST("push/encryption-key")
    Call<GetPushEncryptionKeyResponse> getEncryptionKey(@Body GetPushEncryptionKeyRequest body);

    @POST("push/encryption-key/ack")
    Call<PushEncryptionKeyAckResponse> sendEncryptionKeyAck(@Body PushEncryptionKeyAckRequest body);

    @POST("push/device/disable")
    Call<DisablePushReceiverDeviceResponse> disableDefaultDevice(@Body DisableDefaultPushReceiverDeviceRequest body);
}
