/*
 * Hosts a full-screen WebView page for car services that needs a single-sign-on token. When the
 * view is created, the page loads at once if a token is already saved; otherwise a token is
 * requested, and the page loads only on success or an error is shown and the screen is left on
 * failure. The page address comes from a string resource with the token appended as a query
 * parameter. One of two WebView clients, chosen by a boolean resource, toggles the progress and
 * error layouts through the shared loadFailed flag, sends payboom links to PayBoomActivity and
 * hands intent-style links to the system.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.component.PayBoomActivity
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel
import com.lannedor.mbank.sina.R

class CarServiceFragment : BaseFragment() {

    /**
     * Lateinit views filled by initViews; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    private lateinit var errorLayout: View
    private lateinit var close: View
    private lateinit var retryBtn: View
    private lateinit var prgLayout: View
    /**
     * Base page address without the token, set in loadCarPage and used there only for logging.
     */
    private lateinit var url: String
    /**
     * True from a WebView error until the next page start; while set, onPageFinished leaves the
     * error layout visible and back presses skip the WebView history.
     */
    private var loadFailed = false
    /**
     * Set once a token failure has been handled, so a repeated onFailure shows no second message
     * and makes no second back press.
     */
    private var tokenFailed = false
    private var confirmDialog: ExpireDialog? = null

    /**
     * Steps back through the page history only while one exists and the last load had no error;
     * otherwise the base class handles the back press.
     */
    override fun onBackPressed2(): Boolean {
        if (webView.canGoBack() && !loadFailed) {
            webView.goBack()
            return true
        }
        return super.onBackPressed2()
    }

    override fun getTitle(): CharSequence = getString(R.string.car_services)
    override fun getPageId(): Int = 1067
    override fun getSubtitle(): CharSequence = ""

    /**
     * Shows progress, logs a MEDIUM event and asks the SSO helper for a token using the saved PIN
     * and the device id; the callback either loads the page or reports the failure and leaves.
     */
    private fun requestSsoToken() {
        baseActivity.showProgressView()
        startProgress()
        cusEvenLog(EventLoggingLevel.MEDIUM, CustomEventData("get_SapzpardazSso_sso_token", "dashboard", null))
        SabzpardazSsoHelper.requestTokenWithListener(context, SettingManager.getInstance().pinNumber, Utils.getDeviceId(baseActivity), object : SabzpardazSsoHelper.SsoCallback {

            override fun onFailure() {
                try {
                    stopProgress()
                    // isAdded guards getString and baseActivity, which need an attached fragment;
                    // tokenFailed limits this branch to the first failure.
                    if (isAdded && !tokenFailed) {
                        stopProgress()
                        ErrorBubble(getString(R.string.error_can_not_gift_token)).show(Toast.LENGTH_LONG)
                        // The back press runs 150 ms later, after the error bubble has been shown,
                        // rather than inside the callback.
                        Handler().postDelayed({
                            baseActivity.onBackPressed()
                        }, 150)
                        tokenFailed = true
                    }
                } catch (e: Exception) {
                    // Any exception while handling the failure falls back to this fragment's own
                    // back handling.
                    onBackPressed2()
                }

            }

            override fun onSuccess() {
                stopProgress()
                // Loading is skipped when the token arrives after the fragment was detached or its
                // view was destroyed.
                if (isAdded && view != null) {
                    loadCarPage()
                }
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadCarPage() {

        val mWebSettings = webView.settings
        mWebSettings.run {
            defaultTextEncodingName = "utf-8"
            loadsImagesAutomatically = true
            javaScriptEnabled = true
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        prgLayout.visibility = View.VISIBLE
        mWebSettings.useWideViewPort = true
        mWebSettings.loadWithOverviewMode = true

        url = getString(R.string.car_service_url)

        val carUrl = Uri.parse(url).buildUpon()
            .appendQueryParameter("userToken", if (!TextUtils.isEmpty(SabzpardazSsoHelper.getSavedToken())) SabzpardazSsoHelper.getSavedToken() else "")
            .build()

        webView.loadUrl(carUrl.toString())
        // the loaded address carries the user token, so only the base address is logged
        Logger.d("CarUrl---->", url)
    }

    private fun openIntentUrl(url: String): Boolean {
        if (!url.contains("intent;")) {
            return false
        }
        var uri: Uri
        uri = Uri.parse(url.split(";")[1])
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Component and selector are cleared so resolution depends only on the action, data and
        // BROWSABLE category.
        intent.component = null
        intent.selector = null
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no installed app can open this link
        }
        return true
    }

    /**
     * Case-sensitive substring test over the whole address, so a path or query containing payboom
     * also matches.
     */
    private fun isPayBoomLink(url: String): Boolean {
        return url.contains("payboom")
    }

    override fun initViews() {
        webView = findViewById(R.id.gift_webView) as WebView
        errorLayout = findViewById(R.id.errorLayout)
        retryBtn = findViewById(R.id.retry_btn)
        prgLayout = findViewById(R.id.prgLayout)
        close = findViewById(R.id.closeGift_img)
    }

    override fun initListeners() {

        // The boolean resource picks a client that pins certificates through the given HTTP client
        // or a plain one; both handle progress, errors and links alike except for the plain
        // client's page-finished step.
        webView.webViewClient = if (resources.getBoolean(R.bool.certificate_pinning)) {

            //for certificate pinning
            object : CertificatePinningWebViewClient(HttpClientProvider.getSabzpardazHttpClient()) {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    prgLayout.visibility = View.GONE
                    // The error layout is hidden only if no error arrived since this page started.
                    if (!loadFailed)
                        errorLayout.visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    prgLayout.visibility = View.VISIBLE
                    // Each new load clears the previous error so a later onPageFinished can hide
                    // the error layout.
                    loadFailed = false
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    loadFailed = true
                    errorLayout.visibility = View.VISIBLE
                    prgLayout.visibility = View.GONE

                }

                /**
                 * Returning true stops the WebView from loading the link: payboom links go to
                 * PayBoomActivity with the address as data, intent links go to the system, and
                 * false lets the rest load here.
                 */
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                    return if (isPayBoomLink(url)) {
                        baseActivity.showProgressView()
                        val intent = Intent()
                            .setData(Uri.parse(url))
                            .setClass(getFragmentActivity()!!, PayBoomActivity::class.java)
                        startActivity(intent)
                        true
                    } else {
                        openIntentUrl(url)
                    }
                }
            }

        } else {
            //for not certificate pinning
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // In this client a finished page whose address contains payboom triggers this
                    // fragment's back handling instead of updating the layouts.
                    if (isPayBoomLink(url!!)) {
                        onBackPressed2()
                    } else {
                        prgLayout.visibility = View.GONE
                        if (!loadFailed)
                            errorLayout.visibility = View.GONE
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    prgLayout.visibility = View.VISIBLE
                    loadFailed = false
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    loadFailed = true
                    errorLayout.visibility = View.VISIBLE
                    prgLayout.visibility = View.GONE

                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return if (isPayBoomLink(url)) {
                        baseActivity.showProgressView()
                        val intent = Intent()
                            .setData(Uri.parse(url))
                            .setClass(getFragmentActivity()!!, PayBoomActivity::class.java)
                        startActivity(intent)
                        true
                    } else {
                        openIntentUrl(url)

                    }
                }
            }
        }

        // Retry reloads the page only when a network is available, otherwise shows the no-internet
        // snackbar; no new token is requested.
        retryBtn.setOnClickListener(View.OnClickListener {
            if (NetworkUtils.isNetworkAvailable()) {
                prgLayout.visibility = View.VISIBLE
                loadCarPage()
            } else {
                SnackbarHelper.showNoInternet(MBankApplication.appContext, view)
            }

        })
        close.setOnClickListener {
            // Leaving goes through baseActivity.goBack only after the user confirms the dialog.
            confirmDialog = ExpireDialog(context, context!!.getString(R.string.are_you_sure), true, object : Callback2 {
                override fun onConfirm() {
                    baseActivity.goBack()
                }
            })
            confirmDialog!!.show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_webview_car, container, false)
    }

    /**
     * Hides the activity-level progress view, such as the one shown before requesting a token or
     * opening PayBoomActivity, each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        baseActivity.hideProgressView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs full screen without a toolbar, then loads at once with a saved token or requests
        // one first.
        setFullScreen(true)
        setToolbarHidden(true)
        if (!TextUtils.isEmpty(SabzpardazSsoHelper.getSavedToken())) {
            loadCarPage()
        } else {
            requestSsoToken()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
