/*
 * OkHttp interceptor that forwards a request only when its URL scheme equals one of the given
 * strings, and otherwise fails the call with IOException.
 */
package unnamed

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class SchemeWhitelistInterceptor(
    private val whitelistedSchemes: Array<String>
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val interceptedMessage = "intercepted ${chain.request().url()}"

        val currentScheme = chain.request().url().scheme()

        // The comparison is exact and case-sensitive. For example, an "http" request with
        // whitelist ["https"] throws, and an empty array rejects every request.
        whitelistedSchemes.forEach { scheme ->
            if (currentScheme == scheme) {
                return chain.proceed(chain.request())
            }
        }

        throw IOException("Scheme $currentScheme not whitelisted")
    }
}
