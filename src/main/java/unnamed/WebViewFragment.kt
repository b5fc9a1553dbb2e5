/*
 * Shows a web page in a fragment and picks how to open it from its arguments. Built by create, it
 * has no bill or pay code, so onViewCreated POSTs the subscription and accounting tokens to the
 * URL. Built by newInstance, it keeps the resource URL and loads it by GET, with the codes and the
 * saved SSO token as query parameters. The WebViewClient shows the progress bar while a page loads
 * and hides it when loading ends.
 */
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
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.transaction.TransactionUtil
import java.net.URLEncoder

class WebViewFragment : BaseFragment() {
    private var title: String? = null
    /**
     * Set in readArguments, which falls back to a string resource, so url is non-null once
     * onViewCreated has run.
     */
    private var url: String? = null
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    override fun getContentType(): Int {
        return 1060
    }

    /**
     * Set to an empty string, not null, when the argument is missing, and onViewCreated branches
     * on that emptiness. Reading it before readArguments throws.
     */
    private lateinit var billCode: String
    private lateinit var payCode: String

    companion object {
        @JvmStatic
        fun create(title: String, url: String): WebViewFragment {
            val bundle: Bundle = Bundle().apply {
                putString(ARGUMENT_TITLE, title)
                putString(ARGUMENT_URL, url)
            }
            return WebViewFragment().apply {
                arguments = bundle
            }
        }

        /**
         * Supplies no Url or Title, so readArguments uses the resource URL and title. Any
         * non-empty code sends onViewCreated to configureWebView.
         */
        @JvmStatic
        fun newInstance(billCode: String, payCode: String): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString("BillCode", billCode)
                    putString("PayCode", payCode)
                }
            }
        }

        private const val ARGUMENT_TITLE = "Title"
        private const val ARGUMENT_URL = "Url"
    }

    private fun readArguments(arguments: Bundle) {
        billCode = arguments.getString("BillCode") ?: ""
        payCode = arguments.getString("PayCode") ?: ""
        url = arguments.getString("Url") ?: getString(R.string.sabzpardaz_consumption_comparison_url)
        title = arguments.getString("Title") ?: getString(R.string.consumption_comparison)
    }

    override fun getTitle(): CharSequence? {
        return title
    }

    override fun getSubtitle(): CharSequence {
        return ""
    }

    override fun onReady() {
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
    }

    override fun onActivityCreated() {
        // setupListeners also assigns webViewClient, and whichever runs later decides whether
        // loads go through certificate pinning.
        webView.webViewClient = object : WebViewClient() {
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

    /**
     * If both onReady and initViews run, the views found by the later one are the ones used.
     */
    override fun initViews() {
        webView = findViewById(R.id.fragmentWebViewSabzPardaz_webView) as WebView
        progressBar = findViewById(R.id.fragmentWebViewSabzPardaz_progressBar) as ProgressBar
    }

    override fun setupListeners() {
        // When the certificate_pinning resource is true, intercepted resource requests are fetched
        // with the Sabzpardaz OkHttpClient. Both branches toggle the progress bar the same way.
        webView.webViewClient =
            if (resources.getBoolean(R.bool.certificate_pinning)) {
                object : CertificatePinningWebViewClient(HttpClientProvider.getSabzpardazHttpClient()) {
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

    override fun getFragmentId(): Int {
        return 1058
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The super result is discarded. The inflated layout is not attached here because
        // attachToRoot is false.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment has no bundle, so it must be built by create or newInstance.
        readArguments(arguments!!)
        // Example: newInstance("123", "") takes the else branch and sends an empty
        // bill_payment_code. create(title, url) leaves both codes empty and posts the tokens
        // instead.
        if (billCode.isEmpty() && payCode.isEmpty()) loadContent() else configureWebView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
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
        val uri = Uri.parse(url).buildUpon()
            .appendQueryParameter("bill_number", billCode)
            .appendQueryParameter("bill_payment_code", payCode)
            .appendQueryParameter("userToken", SabzpardazSsoHelper.getSavedToken())
            .build()
        webView.loadUrl(uri.toString())
    }

    @Suppress("SameParameterValue")
    private fun postToken(subscriptionToken: String, accountantToken: String) {
        // Builds a form-encoded body. Each token is URL-encoded so that & or = inside it cannot
        // split fields; for example, a space becomes +.
        var postData = "token=" + URLEncoder.encode(subscriptionToken, "UTF-8")
        postData += "&personal_accountant_token=" + URLEncoder.encode(accountantToken, "UTF-8")
        with(webView.settings) {
            defaultTextEncodingName = "utf-8"
            javaScriptEnabled = true
            setAppCacheEnabled(false)
        }
        webView.postUrl(url, postData.toByteArray())
    }

    private fun loadContent() {
        val token = SubscriptionTokenManager.getSubscriptionToken()
        // With a null or empty token, an error snackbar is shown and nothing is loaded.
        if (token.isNullOrEmpty()) {
            SnackbarHelper.showSnackbar(context, rootView, 0, SnackType.ERROR, getString(R.string.no_session))
            return
        }
        // accountingToken must be non-null here, or !! throws.
        postToken(token, TransactionUtil.accountingToken!!)
    }
}
