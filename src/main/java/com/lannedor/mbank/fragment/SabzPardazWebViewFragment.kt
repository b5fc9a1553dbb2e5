/*
 * Loads a bill-related web page in a WebView, adding the bill number, the bill payment code and
 * the saved SSO token as query parameters to a base URL. create puts only the two codes in the
 * arguments, so readArguments takes the URL and title from string resources unless the bundle also
 * carries them. A boolean resource decides in setupListeners which client handles the WebView: a
 * CertificatePinningWebViewClient built on the Sabzpardaz HTTP client, or a plain WebViewClient.
 * Both show the progress bar during a load, and the page is requested with GET through loadUrl.
 */
package com.lannedor.mbank.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import unnamed.CertificatePinningWebViewClient
import unnamed.HttpClientProvider
import unnamed.SabzpardazSsoHelper

class SabzPardazWebViewFragment : AppPageFragment() {
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    /**
     * All four are filled only by readArguments, which has to run before loadUrlWithParams or
     * getTitleText reads them.
     */
    private lateinit var billCode: String
    private lateinit var payCode: String
    private lateinit var title: String
    private lateinit var url: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_sabz_pardaz_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { readArguments(it) }
        loadUrlWithParams()
    }

    override fun bindViews() {
        webView = findViewById(R.id.fragmentWebViewSabzPardaz_webView) as WebView
        progressBar = findViewById(R.id.fragmentWebViewSabzPardaz_progressBar) as ProgressBar
    }

    override fun setupListeners() {
        // Both branches keep the same progress bar handling; only the base client differs.
        webView.webViewClient = if (resources.getBoolean(R.bool.use_ssl_pinning)) {
            object : CertificatePinningWebViewClient(HttpClientProvider.getSabzpardazHttpClient()) {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progressBar.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                }
            }
        } else {
            object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progressBar.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    override fun getTitleText(): CharSequence? = title
    override fun getTitleResId(): Int = 1060
    override fun getFooterText(): CharSequence = ""

    private fun readArguments(arguments: Bundle) {
        // Both codes are required; the !! throws when either is missing, and create always
        // supplies them.
        billCode = arguments.getString(EXTRA_BILL_CODE)!!
        payCode = arguments.getString(EXTRA_PAY_CODE)!!
        arguments.containsKey(ARG_URL)
        // A bundle without ARG_URL falls back to the URL string resource; the title below falls
        // back the same way.
        url = arguments.getString(ARG_URL) ?: getString(R.string.sabzpardaz_consumption_comparison_url)
        arguments.containsKey(ARG_TITLE)
        title = arguments.getString(ARG_TITLE) ?: getString(R.string.consumption_comparison)
    }

    private fun loadUrlWithParams() {
        val settings = webView.settings
        settings.defaultTextEncodingName = "utf-8"
        settings.loadsImagesAutomatically = true
        settings.javaScriptEnabled = true
        // Wide viewport plus overview mode make the WebView honour the page's viewport width and
        // zoom out so the full width fits on screen.
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true

        // appendQueryParameter encodes each value and keeps any query the base URL already has:
        // with a base query of x=1 and codes 123 and 45, the result ends with
        // x=1&bill_number=123&bill_payment_code=45&userToken= followed by the token.
        val uri = Uri.parse(this.url).buildUpon()
                .appendQueryParameter("bill_number", billCode)
                .appendQueryParameter("bill_payment_code", payCode)
                .appendQueryParameter("userToken", SabzpardazSsoHelper.getSavedToken())
                .build()

        webView.loadUrl(uri.toString())
    }

    companion object {
        private const val EXTRA_BILL_CODE = "BillCode"
        private const val EXTRA_PAY_CODE = "PayCode"
        private const val ARG_URL = "Url"
        private const val ARG_TITLE = "Title"

        @JvmStatic
        fun create(billCode: String, payCode: String): SabzPardazWebViewFragment {
            val arguments = Bundle()
            arguments.putString(EXTRA_BILL_CODE, billCode)
            arguments.putString(EXTRA_PAY_CODE, payCode)

            val fragment = SabzPardazWebViewFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
