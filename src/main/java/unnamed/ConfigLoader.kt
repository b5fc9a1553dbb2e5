package unnamed

import android.content.Context
import com.lannedor.checkversionclient.IResponseCallback
import com.lannedor.checkversionclient.Response
import com.google.gson.Gson
import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.Callback
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Loads a named remote configuration (for example "MBank_Config_V2") from the main server and
 * parses it into the given class. A body that does not parse counts as a failure.
 */
class ConfigLoader private constructor(private val context: Context) {

    interface ConfigService {
        @GET("config/{name}")
        fun getConfig(@Path("name") name: String): Call<JsonElement>
    }

    fun <T> load(name: String, type: Class<T>, callback: IResponseCallback<T>) {
        ApiClient.getInstance().getService(ConfigService::class.java).getConfig(name).enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: retrofit2.Response<JsonElement>) {
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    callback.onResponse(Response(false, null))
                    return
                }
                val config: T = try {
                    Gson().fromJson(body, type)
                } catch (e: Exception) {
                    callback.onFailure(e)
                    return
                }
                callback.onResponse(Response(config != null, config))
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                callback.onFailure(t)
            }
        })
    }

    companion object {
        private var instance: ConfigLoader? = null

        @JvmStatic
        fun getInstance(context: Context): ConfigLoader {
            return instance ?: ConfigLoader(context.applicationContext).also { instance = it }
        }
    }
}
