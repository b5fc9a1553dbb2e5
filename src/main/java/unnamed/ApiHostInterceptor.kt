package unnamed

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ApiHostInterceptor(
    private val whitelistedHosts: Array<String>
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val currentHost = chain.request().url().host()

        whitelistedHosts.forEach { host ->
            if (currentHost.equals(host, ignoreCase = true)) {
                return chain.proceed(chain.request())
            }
        }

        throw IOException("Host $currentHost not whitelisted")
    }
}
