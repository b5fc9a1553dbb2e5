/*
 * Shows one web page inside a page fragment: the Url and Title arguments give the address and the
 * header text, and the WebView is configured and loaded once the view exists. A progress bar is
 * shown while each page loads. bindViews must set webView and progressBar before setupListeners or
 * setupWebView run, because both use those views. Back presses step through the WebView history
 * first and go to the parent fragment only when there is none.
 */
package com.lannedor.mbank.fragment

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
import com.lannedor.map.R
import com.lannedor.mbank.component.AppPageFragment
import unnamed.ProxyWebViewClient
import unnamed.WebClientConfig

class WebViewFragment : AppPageFragment() {

    /**
     * Keys under which callers put the address and the title into the fragment's argument Bundle.
     */
    companion object {
        const val Title = "Title"
        const val Url = "Url"
    }

    //region fields

    // intent fields
    lateinit var url: String
    lateinit var title: String

    // other fields
    private var backNavigationBlocked: Boolean = false

    // views
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    //endregion

    //region fragment life cycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // Arguments must be read before setupWebView, which loads url; reading a lateinit
            // property before it is assigned throws UninitializedPropertyAccessException.
            readArguments(bundle)
        }
        setupWebView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //endregion

    //region view preparation

    override fun bindViews() {
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
        // Stays hidden until the first onPageStarted callback.
        progressBar.visibility = View.GONE
    }

    override fun setupListeners() {
        // A boolean resource picks the client: when it is set, pages go through ProxyWebViewClient
        // built from the WebClientConfig singleton, and otherwise through a plain WebViewClient.
        // Both clients show the bar when a page starts and hide it when the page finishes.
        if (resources.getBoolean(R.bool.isVpnAvailable))
            webView.webViewClient = object : ProxyWebViewClient(WebClientConfig.getInstance()) {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progressBar.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                }
            }
        else
            webView.webViewClient = object : WebViewClient() {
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

    //endregion

    //region AppPageFragment method

    override fun getTitleText(): CharSequence? {
        return title
    }

    override fun getTitleResId(): Int = 1058

    override fun getFooterText(): CharSequence {
        return ""
    }

    //endregion

    //region fragment methods

    private fun readArguments(bundle: Bundle) {
        // Both keys are required: getString returns null for a missing key, and !! then throws
        // NullPointerException.
        url = bundle.getString(Url)!!
        title = bundle.getString(Title)!!
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webSettings = webView.settings
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.loadsImagesAutomatically = true
        webSettings.javaScriptEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // mixedContentMode exists only from API 21; from that level up, HTTP subresources on an
        // HTTPS page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Together these lay the page out at its own viewport width and zoom out so that the full
        // width fits the screen.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        webView.loadUrl(url)
    }

    //endregion

    //region callbacks

    override fun handleBackPress(): Boolean {
        val b: Boolean
        // Returns true when the press is used to step back one page. For example, after one
        // followed link canGoBack is true and the first press returns to the starting page; the
        // next press goes to super.
        if (webView.canGoBack() && !backNavigationBlocked) {
            webView.goBack()
            b = true
        } else {
            b = super.handleBackPress()
        }
        return b
    }

    //endregion

}
