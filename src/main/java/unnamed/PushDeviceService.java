package unnamed;

import com.lannedor.mbank.network.request.DisableDefaultPushReceiverDeviceRequest;
import com.lannedor.mbank.network.request.GetDefaultPushReceiverDeviceRequest;
import com.lannedor.mbank.network.request.SetDefaultPushReceiverDeviceRequest;
import com.lannedor.mbank.network.response.DisablePushReceiverDeviceResponse;
import com.lannedor.mbank.network.response.GetDefaultPushReceiverDeviceResponse;
import com.lannedor.mbank.network.response.SetDefaultPushReceiverDeviceResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Bank-server endpoints for the device that receives the user's push messages, all POST with the
 * request object as the body.
 */
public interface PushDeviceService {

    @POST("user/push-device")
    Call<GetDefaultPushReceiverDeviceResponse> getDefaultDevice(@Body GetDefaultPushReceiverDeviceRequest body);

    @POST("user/push-device/set")
    Call<SetDefaultPushReceiverDeviceResponse> setDefaultDevice(@Body SetDefaultPushReceiverDeviceRequest body);

    @POST("user/push-device/disable")
    Call<DisablePushReceiverDeviceResponse> disableDefaultDevice(@Body DisableDefaultPushReceiverDeviceRequest body);
}
