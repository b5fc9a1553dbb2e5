/*
 * Builds Retrofit clients for the SSO service and SSOApiInterface proxies from them.
 * getSSOApiService goes through the public getSSOClient, which maps the nullable logging flag to
 * an interceptor level and calls the private overload. That overload builds a new OkHttpClient,
 * picks the base URL, and sends the client through getUnsafeOkHttpClient only when that URL does
 * not start with "https". Nothing is cached, so every call creates new clients.
 */
package com.lannedor.sso.service

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SSOApiClient {

    /**
     * Used when baseUrl is null; Retrofit rejects a base URL whose path lacks the trailing slash.
     */
    private const val BASE_URL_SSO: String = "https://sso.example/sso/"

    /**
     * Uses reflection to set the client's private hostnameVerifier field to the platform default
     * verifier. It also sets the sslSocketFactory field to a factory whose trust manager delegates
     * to the platform default one. Failures are printed and swallowed, so the same instance comes
     * back whether or not the fields changed.
     */
    private fun getUnsafeOkHttpClient(client: OkHttpClient): OkHttpClient {
        val sslSocketFactory: SSLSocketFactory? = null
        var sslContext: SSLContext? = null
        try {
            // Platform default trust manager the checks below are delegated to
            val defaultTrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }
                .trustManagers
                .filterIsInstance<X509TrustManager>()
                .first()

            // Create a trust manager that validates certificate chains with the platform defaults
            val trustManagers: Array<TrustManager> = arrayOf(
                object : X509TrustManager {
                    // Both checks forward to the default manager, which throws
                    // CertificateException on a chain it rejects.
                    override fun checkClientTrusted(
                        chain: Array<X509Certificate>,
                        authType: String
                    ) {
                        defaultTrustManager.checkClientTrusted(chain, authType)
                    }

                    override fun checkServerTrusted(
                        chain: Array<X509Certificate>,
                        authType: String
                    ) {
                        defaultTrustManager.checkServerTrusted(chain, authType)
                    }

                    override fun getAcceptedIssuers(): Array<X509Certificate>? {
                        return defaultTrustManager.acceptedIssuers
                    }
                }
            )

            // Install the trust manager
            sslContext = SSLContext.getInstance("SSL")
            // If init throws after getInstance, sslContext is left non-null but uninitialised;
            // reading its socketFactory below then throws, and the inner catch absorbs it.
            sslContext.init(null, trustManagers, java.security.SecureRandom())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Hostname validation with the platform default verifier
        val hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

        try {
            val clientClass = Class.forName("okhttp3.OkHttpClient");
            val hostnameVerifierField = clientClass.getDeclaredField("hostnameVerifier")
            hostnameVerifierField.isAccessible = true
            hostnameVerifierField.set(client, hostnameVerifier)

            // Nested so a failure here keeps the verifier change, while a failure on the
            // hostnameVerifier field skips this step entirely.
            try {
                val sslSocketFactoryField = clientClass.getDeclaredField("sslSocketFactory")
                sslSocketFactoryField.isAccessible = true
                sslSocketFactoryField.set(client, sslContext?.socketFactory ?: sslSocketFactory)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return client
    }

    fun getSSOApiService(baseUrl: String?, enableLogging: Boolean?, certificatePinner: CertificatePinner?): SSOApiInterface {

        return getSSOClient(baseUrl, enableLogging, certificatePinner).create(
            SSOApiInterface::class.java
        )
    }

    fun getSSOClient(baseUrl: String?, enableLogging: Boolean?, certificatePinner: CertificatePinner?): Retrofit {

        // Null and false both give NONE; only true gives BODY.
        val level: HttpLoggingInterceptor.Level = if (enableLogging != null) {
            if (enableLogging)
                HttpLoggingInterceptor.Level.BODY
            else
                HttpLoggingInterceptor.Level.NONE
        } else
            HttpLoggingInterceptor.Level.NONE

        return getSSOClient(baseUrl, level, certificatePinner)
    }

    private fun getSSOClient(baseUrl: String?, level: HttpLoggingInterceptor.Level, certificatePinner: CertificatePinner?): Retrofit {

        val okHttpClient: OkHttpClient

        // The branches differ only in certificate pinning; timeouts are 10 s to connect and 60 s
        // to read and write either way.
        okHttpClient = if (certificatePinner != null) {
            OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(HttpLoggingInterceptor().setLevel(level))
                .certificatePinner(certificatePinner)
                .build()
        } else {
            OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(HttpLoggingInterceptor().setLevel(level))
                .build()
        }

        var url = BASE_URL_SSO

        if (baseUrl != null)
            url = baseUrl

        val client: OkHttpClient = if (!url.startsWith("https"))
            getUnsafeOkHttpClient(okHttpClient)
        else
            okHttpClient

        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }

}
