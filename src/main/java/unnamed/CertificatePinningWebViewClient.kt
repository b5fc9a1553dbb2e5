/*
 * Routes WebView resource loads through the supplied OkHttpClient instead of the WebView's own
 * networking. Both shouldInterceptRequest overloads reduce the request to a URL string and call
 * fetch. fetch runs the call synchronously, splits Content-Type into MIME type and charset with
 * ContentTypeParser, and wraps the body stream in a WebResourceResponse. The optional listener
 * hears of each load that has a Content-Type, or of any exception.
 */
package unnamed

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.net.URL

/**
 * Allow WebViews to load resources using our OkHttpClient instance,
 * thus verifying the server certificate.
 */
open class CertificatePinningWebViewClient(private val httpClient: OkHttpClient) : WebViewClient() {

    /**
     * Optional; while it is null, fetch reports nothing.
     */
    var listener: Listener? = null

    @Suppress("OverridingDeprecatedMember")
    override fun shouldInterceptRequest(
        view: WebView?,
        url: String?
    ): WebResourceResponse? = fetch(url)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView, interceptedRequest: WebResourceRequest): WebResourceResponse? {
        val url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interceptedRequest.url.toString()
        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }
        return fetch(url)
    }

    /**
     * Never returns null. When there is no Content-Type or any exception is thrown, it returns a
     * response whose MIME type, encoding and data are all null.
     */
    private fun fetch(url: String?): WebResourceResponse {
        var response: Response? = null
        try {
            val parsedUrl = URL(url)
            val request = Request.Builder()
            request.url(parsedUrl)
            response = httpClient.newCall(request.build()).execute()

            val ct = response.header("Content-Type")
            // Without a Content-Type the body is not passed on: the response is closed and the
            // empty result at the end is returned.
            if (ct != null) {
                val stream = response.body()?.byteStream()
                val type = ContentTypeParser.getMimeType(ct)
                val encoding = ContentTypeParser.getCharset(ct)

                listener?.onUrlLoaded(parsedUrl.toString())

                return WebResourceResponse(type, encoding, stream)
            }
            response.close()
        } catch (ex: Exception) {
            response?.close()
            listener?.onError(ex.message ?: ex.javaClass.simpleName)
        }
        return WebResourceResponse(null, null, null)
    }

    interface Listener {
        fun onUrlLoaded(url: String)
        fun onError(message: String)
    }
}
