/*
 * Shows the car services web page in a WebView and adds the saved token as a userToken query
 * parameter. With no token stored, requestSsoToken fetches one first, then loads the page on
 * success or closes the page on failure. Links on the payment host open PayBoomActivity with
 * navigation locked, and onResume unlocks it. Links containing "intent;" open as an external view,
 * and load errors show a retry layout.
 */
package com.lannedor.mbank.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.component.PayBoomActivity
import com.lannedor.mbank.firebase.model.CustomEvent
import unnamed.ConfiguredWebViewClient
import unnamed.ConfirmCallback
import unnamed.ConfirmDialog
import unnamed.Logger
import unnamed.NetworkUtils
import unnamed.SettingManager
import unnamed.SnackUtil
import unnamed.ToastMessage
import unnamed.SabzpardazSsoHelper
import unnamed.Utils
import unnamed.WebClientConfig

class CarWebViewFragment : AppPageFragment() {

    /**
     * Set by onReceivedError and cleared when a new page starts. While true, back leaves the page
     * instead of stepping through history, and a finished load keeps the error layout visible.
     */
    private var hasError = false
    private lateinit var errorLayout: View
    private lateinit var retryBtn: View
    private lateinit var close: View
    private lateinit var prgLayout: View
    private lateinit var webView: WebView
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Set to the base address in loadWebPage, without the token.
     */
    private lateinit var url: String
    /**
     * Keeps the token-failure toast and page close to a single time, even if onFailure is called
     * again.
     */
    private var errorShown = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_car_webservice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setResumeBlocked(true)
        setSoftInputAdjust(true)

        // A non-empty saved token loads the page at once. Otherwise the token is fetched first.
        if (!TextUtils.isEmpty(SabzpardazSsoHelper.getSavedToken())) {
            loadWebPage()
        } else requestSsoToken()
    }

    override fun bindViews() {
        webView = findViewById(R.id.gift_webView) as WebView
        errorLayout = findViewById(R.id.errorLayout)
        retryBtn = findViewById(R.id.retry_btn)
        prgLayout = findViewById(R.id.prgLayout)
        close = findViewById(R.id.closeGift_img)
    }

    override fun onResume() {
        super.onResume()
        // Unlocks the navigation that shouldOverrideUrlLoading or requestSsoToken locked, for
        // example on returning from PayBoomActivity.
        baseActivity.unlockNavigation()
    }

    override fun setupListeners() {
        // The is_ru boolean resource picks ConfiguredWebViewClient with the shared
        // WebClientConfig, or a plain WebViewClient. Only the plain client also backs out when a
        // finished page is on the payment host.
        webView.webViewClient = if ((resources.getBoolean(R.bool.is_ru))) object :
            ConfiguredWebViewClient(WebClientConfig.getInstance()) {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Payment host links open in PayBoomActivity and are consumed. Other links go to
                // startIntentUrl, which returns false for ordinary links so the WebView loads them
                // itself.
                return if (containsPaymentDomain(url)) {
                    baseActivity.lockNavigation()
                    startActivity(Intent().setData(Uri.parse(url)).setClass(
                        activity!!, PayBoomActivity::class.java))
                    true
                } else {
                    startIntentUrl(url)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                prgLayout.visibility = View.VISIBLE
                // A new page clears the error flag of the previous load.
                hasError = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                prgLayout.visibility = View.GONE
                // When the load that just finished reported an error, the error layout stays
                // visible.
                if (!hasError) {
                    errorLayout.visibility = View.GONE
                }
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String,
            ) {
                hasError = true
                errorLayout.visibility = View.VISIBLE
                prgLayout.visibility = View.GONE
            }
        } else object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (containsPaymentDomain(url)) {
                    baseActivity.lockNavigation()
                    startActivity(Intent().setData(Uri.parse(url)).setClass(
                        activity!!, PayBoomActivity::class.java))
                    true
                } else {
                    startIntentUrl(url)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                prgLayout.visibility = View.VISIBLE
                hasError = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (containsPaymentDomain(url!!)) {
                    // A finished page on the payment host triggers handleBackPress, which steps
                    // back in history when it can and there is no error.
                    handleBackPress()
                } else {
                    prgLayout.visibility = View.GONE
                    if (!hasError) {
                        errorLayout.visibility = View.GONE
                    }
                }
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String,
            ) {
                hasError = true
                errorLayout.visibility = View.VISIBLE
                prgLayout.visibility = View.GONE
            }
        }
        // Retry reloads the whole page with the current token, but only when connected. Otherwise
        // a generic snack is shown.
        retryBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (NetworkUtils.isConnected()) {
                    prgLayout.visibility = View.VISIBLE
                    loadWebPage()
                } else {
                    SnackUtil.show(MBankApplication.appContext, getView())
                }
            }
        })
        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A new confirm dialog is built on each tap. The page closes only when the user
                // confirms.
                confirmDialog = ConfirmDialog(context,
                    context!!.getString(R.string.cancel_reserved),
                    true,
                    object : ConfirmCallback {
                        override fun onUserConfirmed() {
                            baseActivity.closePage()
                        }
                    })
                confirmDialog!!.show()
            }
        })
    }

    // Opens "intent;" links with the part after the first ';' as the target URI
    private fun startIntentUrl(url: String): Boolean {
        if (url.contains("intent;")) {
            // Only the segment between the first and second semicolons becomes the URI: for
            // "p;q;intent;r" it is "q". The method returns true even when no app can open it, so
            // the WebView does not load the link.
            val mIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url.split(";")[1]))
            try {
                startActivity(mIntent)
            } catch (e: ActivityNotFoundException) {
                Logger.log("CarUrl---->", url)
            }
            return true
        } else return false
    }

    private fun containsPaymentDomain(url: String): Boolean {
        // Only the lowercased host is compared, and its subdomains match too. A URL without a host
        // is never treated as a payment link.
        val host = Uri.parse(url).host?.lowercase() ?: return false
        return host == "gateway.example" || host.endsWith(".gateway.example")
    }

    override fun getTitleText(): CharSequence? {
        return getString(R.string.car_services)
    }

    override fun getFooterText(): CharSequence {
        return ""
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebPage() {
        // Settings are reapplied on every load, retries included, and JavaScript is enabled for
        // the page.
        webView.settings.setDefaultTextEncodingName("utf-8")
        webView.settings.loadsImagesAutomatically = true
        webView.settings.javaScriptEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        prgLayout.visibility = View.VISIBLE
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        url = getString(R.string.car_service_url)
        // An empty token is sent as an empty userToken value rather than left out.
        val webUrl = Uri.parse(url).buildUpon()
            .appendQueryParameter("userToken",
                if (!TextUtils.isEmpty(SabzpardazSsoHelper.getSavedToken())) SabzpardazSsoHelper.getSavedToken() else "").build()
        webView.loadUrl(webUrl.toString())
        // The log shows the base address only, not the one carrying the token.
        Logger.log("CarUrl---->", url)
    }

    override fun getTitleResId(): Int {
        return 1067
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun handleBackPress(): Boolean {
        // History navigation applies only while no error is shown.
        if (webView.canGoBack() && !hasError) {
            webView.goBack()
            return true
        }
        return super.handleBackPress()
    }


    /**
     * Locks navigation and shows progress while the token is requested with the stored phone
     * number and the device id. An analytics event is logged first.
     */
    fun requestSsoToken() {
        baseActivity.lockNavigation()
        startProgress()
        logEvent(
            CustomEvent.EventLoggingLevel.MEDIUM,
            CustomEvent.CustomEvent("get_SapzpardazSso_sso_token", "dashboard", null)
        )
        SabzpardazSsoHelper.requestTokenWithListener(context,
            SettingManager.getInstance().retrievePhoneNumber(),
            Utils.getDeviceId(baseActivity),
            object : SabzpardazSsoHelper.SsoCallback {
                override fun onFailure() {
                    try {
                        resetActivityState()
                        // The UI work runs only while the fragment is attached. Any exception
                        // falls back to handleBackPress.
                        if (isAdded) {
                            if (errorShown == false) {
                                resetActivityState()
                                ToastMessage((getString(R.string.cant_fetch_ssoToken))).show(Toast.LENGTH_LONG)
                                baseActivity.closePage()
                                errorShown = true
                            }
                        }

                    } catch (e: Exception) {
                        handleBackPress()
                    }

                }

                override fun onSuccess() {
                    resetActivityState()
                    // Loads only if the view still exists, since loadWebPage uses the lateinit
                    // views.
                    if (isAdded && view != null) {
                        loadWebPage()
                    }
                }
            })
    }

}
