/*
 * Runs a one-time symmetric key exchange with the server. exchangeSecurityKey returns early unless
 * isExchangeAllowed holds, then needs the secondary password from SettingManager. It stores the
 * key from PreferenceStore, encrypts it as JSON and posts it through either the gateway client or
 * the direct client, chosen by a boolean resource. A response with a body marks SKS as enabled,
 * which makes later calls return at once; the listener hears only of failures.
 */
package unnamed

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.network.request.KeyExchangeRequest
import com.lannedor.mbank.network.request.KeyRequest
import com.lannedor.mbank.network.response.KeyExchangeResponse
import com.lannedor.mbank.sina.R
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object KeyExchangeManager {

    interface KeyExchangeListener {
        fun onExchangeFailed()
    }

    @JvmStatic
    fun exchangeSecurityKey(listener: KeyExchangeListener) {
        // Returns without calling the listener.
        if (!isExchangeAllowed()) return
        val imei = SettingManager.getInstance().secondaryPassword

        if (imei.isNullOrEmpty()) {
            listener.onExchangeFailed()
            return
        }

        val key: String = PreferenceStore.getOrCreateSmk()
        PreferenceStore.setSmk(key)
        val gson = Gson()
        val symmetricKey = gson.toJson(KeyRequest().apply {
            this.symmetricKey = key
        })
        // The symmetric key travels encrypted with the key held by the setting manager
        val requestBody = KeyExchangeRequest().apply {
            encBody = EncryptionHelper.encrypt(symmetricKey, imei)
        }

        val address: Call<KeyExchangeResponse> = ApiClient.getClient().getService(ApiService::class.java).exchangeKey(requestBody)

        val b = MBankApplication.appContext.resources.getBoolean(R.bool.exchange_security_key_through_gateway)

        val setSymmetricKey: Call<KeyExchangeResponse> = if (b) GatewayApiClient.getClient().getService(ApiService::class.java).exchangeKeyThroughGateway(requestBody)
            else address
        setSymmetricKey.enqueue(object : Callback<KeyExchangeResponse> {
            override fun onFailure(call: Call<KeyExchangeResponse>, t: Throwable) {
                listener.onExchangeFailed()
                t.printStackTrace()
            }

            override fun onResponse(call: Call<KeyExchangeResponse>, response: Response<KeyExchangeResponse>) {
                // Retrofit gives a null body for non-2xx responses, so HTTP errors also count as
                // failures here.
                if (response.body() != null) {
                    PreferenceStore.setSksEnabled(true)
                } else {
                    listener.onExchangeFailed()
                }
            }
        })
    }

    fun isExchangeAllowed(): Boolean {
        val settingManager: SettingManager = SettingManager.getInstance()
        // All three must hold: registered or verified, no earlier successful exchange, and an
        // initialized API client holder.
        return settingManager.isRegisteredOrVerified && !PreferenceStore.isSksEnabled() && ApiClientHolder.isInitialized()
    }
}
