/*
 * Retrofit callback base that reacts to HTTP 403 by clearing the club token. It then requests a
 * new token with the stored pin number when a secondary key can be built from the device id.
 * Failures are ignored.
 */
package unnamed

import com.lannedor.mbank.MBankApplication
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class UnauthorizedResponseCallback<T: ApiResponse> : Callback<T> {

    override fun onFailure(call: Call<T>, t: Throwable?) {
        /**empty*/
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {

        if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {

            ClubTokenManager.clearClubToken()

            val secondKey =
                SettingManager.getInstance().buildSecondaryKey(DeviceIdProvider.getDeviceId(MBankApplication.appContext))

            // With a null key, no new token is requested and the token stays cleared.
            if (secondKey != null) {
                val context = MBankApplication.appContext
                val phone = SettingManager.getInstance().pinNumber

                ClubTokenManager.requestClubToken(context, phone, secondKey)
            }
        }
    }
}
