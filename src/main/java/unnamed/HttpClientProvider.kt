/*
 * Assembles OkHttp clients and per-host certificate pinners from host names and pins read from
 * Constants or from string resources. Both client builders add the same interceptor chain in the
 * same order: logging, Chuck, scheme whitelist, then API host. They differ only in the pinner they
 * attach. OkHttp runs application interceptors in the order they are added, so logging and Chuck
 * see each request before the whitelist and host interceptors do. Most methods carry @JvmStatic so
 * Java can call them on the class; the interceptor getters lack it and need INSTANCE from Java.
 */
package unnamed

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.sina.R
import com.readystatesoftware.chuck.ChuckInterceptor
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Builds OkHttp clients and certificate pinners. Every call creates new instances; only the Chuck
 * interceptor is one for all.
 */
object HttpClientProvider {
    /**
     * Pins four hashes to the default server host. OkHttp accepts a connection to that host when
     * any one of the four matches a certificate in its chain.
     */
    @JvmStatic
    fun getDefaultPinner(): CertificatePinner {
        return CertificatePinner.Builder()
            .add(Constants.getDefaultServerHostName(), Constants.getDefaultWildcardPin1())
            .add(Constants.getDefaultServerHostName(), Constants.getDefaultWildcardPin2())
            .add(Constants.getDefaultServerHostName(), Constants.getDefaultWildcardPin3())
            .add(Constants.getDefaultServerHostName(), Constants.getDefaultWildcardPin4())
            .build()
    }

    /**
     * Pins four hashes to the main host. A CertificatePinner leaves every host not added to it
     * unpinned.
     */
    @JvmStatic
    fun getMainPinner(): CertificatePinner {
        return CertificatePinner.Builder()
            .add(Constants.getMainHostName(), Constants.getMainWildcardPin1())
            .add(Constants.getMainHostName(), Constants.getMainWildcardPin2())
            .add(Constants.getMainHostName(), Constants.getMainWildcardPin3())
            .add(Constants.getMainHostName(), Constants.getMainWildcardPin4())
            .build()
    }

    /**
     * Pins four hashes from Constants to the charge host, in the same pattern as the pinners
     * above.
     */
    @JvmStatic
    fun getChargePinner(): CertificatePinner {
        return CertificatePinner.Builder()
            .add(Constants.getChargeHostName(), Constants.getChargeServerPin1())
            .add(Constants.getChargeHostName(), Constants.getChargeServerPin2())
            .add(Constants.getChargeHostName(), Constants.getChargeServerPin3())
            .add(Constants.getChargeHostName(), Constants.getChargeServerPin4())
            .build()
    }

    /**
     * Pins two hosts in one pinner. The charity host gets four pins read from string resources
     * through the application context. The default server host gets the same four pins as
     * getDefaultPinner.
     */
    @JvmStatic
    fun getCharityPinner(): CertificatePinner {
        val charityDonateHostName = Constants.getCharityDonateHostName()
        return CertificatePinner.Builder()
            .add(charityDonateHostName, MBankApplication.appContext.getString(R.string.charity_server_pin1))
            .add(charityDonateHostName, MBankApplication.appContext.getString(R.string.charity_server_pin2))
            .add(charityDonateHostName, MBankApplication.appContext.getString(R.string.charity_server_pin3))
            .add(charityDonateHostName, MBankApplication.appContext.getString(R.string.charity_server_pin4))
            .add(Constants.getDefaultServerHostName(), Constants.getDefaultWildcardPin1())
            .add(Constants.getDefaultServerHostName(), Constants.getDefaultWildcardPin2())
            .add(Constants.getDefaultServerHostName(), Constants.getDefaultWildcardPin3())
            .add(Constants.getDefaultServerHostName(), Constants.getDefaultWildcardPin4())
            .build()
    }

    /**
     * Attaches the two-host pinner from getCharityPinner, so only connections to the charity and
     * default hosts are checked against pins by this client.
     */
    @JvmStatic
    fun getHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(getLoggingInterceptor())
            .addInterceptor(getChuckInterceptor())
            .addInterceptor(getSchemeInterceptor())
            .addInterceptor(getApiHostInterceptor())
            .certificatePinner(getCharityPinner())
            .build()
    }

    // One interceptor for every client: Chuck's notification keeps one buffer for all of them and
    // guards it per interceptor, so requests through two interceptors at once could corrupt it.
    private val sharedChuckInterceptor by lazy { ChuckInterceptor(MBankApplication.appContext) }

    /**
     * Returns the single lazily built interceptor, created on the first call with the application
     * context.
     */
    fun getChuckInterceptor() = sharedChuckInterceptor

    /**
     * Builds a new interceptor on every call from nine host names read from Constants.
     */
    fun getApiHostInterceptor() =
        ApiHostInterceptor(
            arrayOf(
                Constants.getMainHostName(), Constants.getNotificationHostName(), Constants.getChargeHostName(),
                Constants.getTransactionHostName(), Constants.getSubscriptionHostName(), Constants.getSabzpardazHostName(),
                Constants.getBoomHostName(), Constants.getPanelMediaHostName(), Constants.getCharityDonateHostName()
            )
        )

    /**
     * At BASIC level it logs each request line plus the response code, size and timing, without
     * headers or bodies.
     */
    fun getLoggingInterceptor() =
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

    /**
     * Pins three hashes to the notification host, one fewer than the other pinners here.
     */
    @JvmStatic
    fun getNotificationPinner() = CertificatePinner.Builder()
        .add(Constants.getNotificationHostName(), Constants.getMainWildcardPin1Copy())
        .add(Constants.getNotificationHostName(), Constants.getMainWildcardPin2Copy())
        .add(Constants.getNotificationHostName(), Constants.getMainWildcardPin3Copy())
        .build()

    /**
     * Pins four hashes to the panel media host.
     */
    @JvmStatic
    fun getPanelMediaPinner() = CertificatePinner.Builder()
        .add(Constants.getPanelMediaHostName(), Constants.getMainWildcardPin1Alias())
        .add(Constants.getPanelMediaHostName(), Constants.getMainWildcardPin2Alias())
        .add(Constants.getPanelMediaHostName(), Constants.getMainWildcardPin3Alias())
        .add(Constants.getPanelMediaHostName(), Constants.getMainWildcardPin4Alias())
        .build()

    /**
     * Pins four hashes to the Sabzpardaz host; getSabzpardazHttpClient attaches this pinner.
     */
    @JvmStatic
    fun getSabzpardazPinner() = CertificatePinner.Builder()
        .add(Constants.getSabzpardazHostName(), Constants.getSabzpardazPin1())
        .add(Constants.getSabzpardazHostName(), Constants.getSabzpardazPin2())
        .add(Constants.getSabzpardazHostName(), Constants.getSabzpardazPin3())
        .add(Constants.getSabzpardazHostName(), Constants.getSabzpardazPin4())
        .build()

    /**
     * Uses the same interceptor chain as getHttpClient but pins only the Sabzpardaz host.
     * WebViewFragment2 uses this client when pinning is enabled.
     */
    @JvmStatic
    fun getSabzpardazHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(getLoggingInterceptor())
            .addInterceptor(getChuckInterceptor())
            .addInterceptor(getSchemeInterceptor())
            .addInterceptor(getApiHostInterceptor())
            .certificatePinner(getSabzpardazPinner())
            .build()
    }

    /**
     * Builds a new interceptor on each call, given a one-element list holding only https.
     */
    fun getSchemeInterceptor() = SchemeWhitelistInterceptor(arrayOf("https"))
}
