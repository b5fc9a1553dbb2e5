/*
 * Builds and caches a single Retrofit client for the Bamboo server and creates the
 * CardTransferService API from it. getRetrofit builds the OkHttp client first and then builds
 * Retrofit on top of it. Both are kept, so the context passed on the first call decides whether
 * pinning is used, and the header interceptor keeps using that context on every later request.
 */
package unnamed

import android.content.Context
import com.lannedor.mbank.sina.R
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object BambooRetrofitProvider {
    @JvmField
    val instance = this
    private var retrofit: Retrofit? = null
    private var httpClient: OkHttpClient? = null
    /**
     * Read once when the object is first used, so this provider keeps that address.
     */
    private val baseUrl: String = ServerAddresses.getBambooServerIp()

    private val transferUtil: DeviceInfo = DeviceInfo.getInstance()


    fun createBambooApi(context: Context): CardTransferService {
        return getRetrofit(context).create(CardTransferService::class.java)
    }

    fun getRetrofit(context: Context): Retrofit {
        // The client must exist before Retrofit is built, because it is passed with !!.
        if (httpClient == null) {
            buildHttpClient(context)
        }
        if (retrofit == null) {
            retrofit = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient!!).build()
        }
        return retrofit!!
    }

    private fun buildHttpClient(context: Context) {

        // The connect timeout is 10 s, and the read and write timeouts are 60 s each.
        val okHttpClientBuilder = OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
        // Pinning is applied only when the certificate_pinning resource is true.
        if (context.resources.getBoolean(R.bool.certificate_pinning)) {
            okHttpClientBuilder.certificatePinner(HttpClientProvider.getDefaultPinner())
        }
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLogLevels.level
        okHttpClientBuilder.addInterceptor(loggingInterceptor)
        okHttpClientBuilder.addInterceptor(HttpClientProvider.getChuckInterceptor())

        // Runs on every request and adds JSON content headers plus device and app details; these
        // values are fetched again on each request using the captured context.
        okHttpClientBuilder.addInterceptor { chain ->
            val builder = chain.request().newBuilder().addHeader("Accept", "application/json").addHeader("Content-Type", "application/json")
            builder.addHeader("Client", transferUtil.getClient(context))
            builder.addHeader("OS", transferUtil.getOs())
            builder.addHeader("OS_VERSION", transferUtil.getOsVersion())
            builder.addHeader("DEVICE_ID", DeviceIdProvider.getDeviceId(context))
            builder.addHeader("APPLICATION", transferUtil.getApplication())
            builder.addHeader("APPLICATION_VERSION", transferUtil.getApplicationVersion(context))
            builder.addHeader("DEVICE_BRAND", transferUtil.getDeviceBrand(context))
            builder.addHeader("DEVICE_MODEL", transferUtil.getDeviceModel(context))
            builder.addHeader("NETWORK", transferUtil.getNetwork(context))
            builder.addHeader("MOBILE_NUMBER", transferUtil.getPhoneNumber())

            chain.proceed(builder.build())
        }

        httpClient = okHttpClientBuilder.build()
    }
}
