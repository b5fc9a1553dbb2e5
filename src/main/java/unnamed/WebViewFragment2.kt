/*
 * Shows a page in a WebView, taking its URL and title from the Url and Title arguments or from the
 * setters. onViewCreated reads the arguments, then configureWebView loads the URL. findViews must
 * already have bound webView and progressBar by that point. The client set in initWebViewClient
 * shows the progress bar while a page loads. Back presses step through the page history before
 * reaching the base fragment.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.lannedor.mbank.sina.R

open class WebViewFragment2 : BaseFragment() {
    override fun getFragmentId(): Int {
        return 1058
    }

    /**
     * Must be set by setUrl or readArguments before configureWebView calls loadUrl; otherwise
     * reading it throws.
     */
    private lateinit var url: String
    /**
     * Read by getTitle; that read throws if neither setTitle nor the arguments have set it.
     */
    private lateinit var title: String
    private var backBlocked: Boolean = false

    private lateinit var webView: WebView

    fun setUrl(url: String) {
        this.url = url
    }

    override fun getTitle(): CharSequence? {
        return title
    }

    override fun getSubtitle(): CharSequence {
        return ""
    }

    /**
     * Consumes the press by going back one page while history exists and backBlocked is false;
     * otherwise the base fragment decides.
     */
    override fun onBackPressed(): Boolean {
        if (webView.canGoBack() && !backBlocked) {
            webView.goBack()
            return true
        }
        return super.onBackPressed()
    }

    private lateinit var progressBar: ProgressBar

    override fun findViews() {
        webView = findViewById(R.id.webView) as WebView
        progressBar = findViewById(R.id.progressBar) as ProgressBar
        // Stays hidden until the first onPageStarted shows it.
        progressBar.visibility = View.GONE
    }

    override fun initWebViewClient() {

        // The certificate_pinning boolean resource picks either a client that checks pages through
        // the Sabzpardaz OkHttp client or a plain WebViewClient. Both toggle the progress bar the
        // same way.
        webView.webViewClient =
            if(resources.getBoolean(R.bool.certificate_pinning)) object : CertificatePinningWebViewClient(HttpClientProvider.getSabzpardazHttpClient()) {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progressBar.visibility = View.VISIBLE
                }
            }
            else object : WebViewClient() {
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are read after any setUrl or setTitle call, so they override those values.
        // They are read before configureWebView, which needs url.
        if (arguments != null) {
            readArguments(arguments!!)
        }
        configureWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView() {
        val settings = webView.settings
        settings.defaultTextEncodingName = "utf-8"
        settings.loadsImagesAutomatically = true
        settings.javaScriptEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // setMixedContentMode exists from API 21 on; from there an HTTPS page may not load HTTP
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Lays the page out at its viewport width, then zooms out so it fits the screen.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        webView.loadUrl(url)
    }

    fun readArguments(bundle: Bundle) {
        // The !! operator throws a NullPointerException when either key is missing.
        url = bundle.getString("Url")!!
        title = bundle.getString("Title")!!
    }

    fun setTitle(title: String) {
        this.title = title
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
