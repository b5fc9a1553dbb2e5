package unnamed

import com.lannedor.mbank.MBankApplication
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Base callback that clears and re-requests the subscription token on an HTTP 403 response.
 */
abstract class SessionCheckCallback<T : ApiResponse> : Callback<T> {

    /**
     * Network failures are ignored here.
     */
    override fun onFailure(call: Call<T>, t: Throwable?) {}

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Only 403 is handled. Other responses do nothing here, so subclasses handle results
        // themselves.
        if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            SubscriptionTokenManager.clearSubscriptionToken()
            val deviceId = DeviceIdProvider.getDeviceId(MBankApplication.appContext)
            // Build secondary key and re-request the token with it
            val key: String? = SettingManager.getInstance().buildSecondaryKey(deviceId)
            // When no key can be built, the token stays cleared and is not requested again.
            if (key != null) {
                SubscriptionTokenManager.requestSubscriptionToken(
                    MBankApplication.appContext,
                    SettingManager.getInstance().getInternationalPhone(),
                    key
                )
            }
        }
    }
}
