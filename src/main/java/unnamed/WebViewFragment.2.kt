package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.lannedor.mbank.sina.R

class WebViewFragment : BaseFragment() {
    lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    override fun getContentType(): Int {
        return 1060
    }

    private lateinit var billCode: String
    private lateinit var payCode: String
    private lateinit var url: String
    private lateinit var title: String

    override fun getSubtitle(): CharSequence {
        return ""
    }

    override fun getTitle(): CharSequence {
        return title
    }

    override fun initViews() {
        webView = findViewById(R.id.fragmentWebViewSabzPardaz_webView) as WebView
        progressBar = findViewById(R.id.fragmentWebViewSabzPardaz_progressBar) as ProgressBar
    }

    override fun setupListeners() {
        // The certificate_pinning resource flag picks the client. Both variants show the progress
        // bar when a page starts and hide it when it finishes.
        webView.webViewClient =
            if (resources.getBoolean(R.bool.certificate_pinning)) {
                object : CertificatePinningWebViewClient(CertificatePinnerProvider.getSabzpardazHttpClient()) {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        progressBar.visibility = View.GONE
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        progressBar.visibility = View.VISIBLE
                    }
                }
            } else {
                object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        progressBar.visibility = View.GONE
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        progressBar.visibility = View.VISIBLE
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_webview_sabzpardaz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be read before configureWebView, which uses url, billCode and payCode.
        // Without an arguments bundle these lateinit fields stay unset and reading them throws.
        arguments?.run {
            readArguments(this)
        }
        configureWebView()
    }

    private fun configureWebView() {
        webView.settings.apply {
            defaultTextEncodingName = "utf-8"
            loadsImagesAutomatically = true
            javaScriptEnabled = true
        }
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        // Uri.Builder encodes the values and appends them after any query already in url.
        val uri = Uri.parse(url).buildUpon()
            .appendQueryParameter("bill_number", billCode)
            .appendQueryParameter("bill_payment_code", payCode)
            .appendQueryParameter("userToken", getSavedToken())
            .build()
        webView.loadUrl(uri.toString())
    }

    private fun readArguments(arguments: Bundle) {
        billCode = arguments.getString("BillCode") ?: ""
        payCode = arguments.getString("PayCode") ?: ""
        // A missing "Url" or "Title" falls back to string resources, and missing codes become
        // empty strings. So a fragment made by newInstance always loads the default url under the
        // default title.
        url = arguments.getString("Url") ?: getString(R.string.sabzpardaz_consumption_comparison_url)
        title = arguments.getString("Title") ?: getString(R.string.consumption_comparison)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(billCode: String, payCode: String): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString("BillCode", billCode)
                    putString("PayCode", payCode)
                }
            }
        }
    }
}
