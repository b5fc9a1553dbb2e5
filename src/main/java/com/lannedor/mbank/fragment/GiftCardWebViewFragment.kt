/*
 * Shows a gift card web page in a WebView and passes control to PayBoomActivity when the page
 * reaches a checkout address. onViewCreated first copies the Factory-built arguments into fields
 * through readArguments. It then either loads the page at once, when GiftCardSsoHelper already
 * holds a token, or calls requestSsoToken and loads the page once that call succeeds. loadGiftUrl
 * builds the final address by adding user, payer and device values as query parameters. The
 * WebViewClient set in setupListeners shares the hasError flag with handleBackPress, which decides
 * whether back moves through page history.
 */
package com.lannedor.mbank.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.component.PayBoomActivity
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.firebase.model.CustomEvent
import unnamed.PreferenceStore
import unnamed.AppUtils
import unnamed.ConfirmDialog
import unnamed.ConfirmListener
import unnamed.CustomWebViewClient
import unnamed.DeviceInfo
import unnamed.DeviceUtil
import unnamed.Logger
import unnamed.NetworkUtils
import unnamed.SettingManager
import unnamed.SnackUtil
import unnamed.GiftCardSsoHelper
import unnamed.ToastMessage
import unnamed.WebUtils

class GiftCardWebViewFragment : AppPageFragment() {

    private lateinit var webView: WebView
    private lateinit var errorLayout: View
    private lateinit var retryBtn: View
    private lateinit var prgLayout: View
    private lateinit var closeGift: View

    /**
     * These fields are lateinit and only readArguments assigns them, so it must run before
     * loadGiftUrl reads them.
     */
    private lateinit var mobile: String
    private lateinit var url: String
    private lateinit var name: String
    private lateinit var pyrName: String

    /**
     * Set by onReceivedError and cleared at each onPageStarted. It keeps errorLayout visible after
     * onPageFinished and stops handleBackPress from walking page history while the error is shown.
     */
    private var hasError = false
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Guards onFailure, so the error toast and page close happen at most once for this fragment
     * instance.
     */
    private var tokenLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.gift_card_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setResumeBlocked(true)

        setSoftInputAdjust(true)
        // Without arguments the lateinit fields stay unassigned, so both branches below rely on
        // the fragment having been built by a Factory method.
        if (arguments != null) {
            val bundle = arguments
            readArguments(bundle!!)
        }
        // TextUtils.isEmpty is true for both null and "", so either value sends the flow through
        // requestSsoToken, which loads the page only on success.
        if (!TextUtils.isEmpty(GiftCardSsoHelper.getGiftCardToken())) {
            loadGiftUrl()
        } else {
            requestSsoToken()
        }

    }

    override fun bindViews() {
        webView = findViewById(R.id.gift_webView) as WebView
        errorLayout = findViewById(R.id.errorLayout)
        retryBtn = findViewById(R.id.retry_btn)
        prgLayout = findViewById(R.id.prgLayout)
        closeGift = findViewById(R.id.closeGift_img)
    }

    override fun onResume() {
        super.onResume()
        baseActivity.refreshToolbar()
    }

    /**
     * DEPRECATION is suppressed because both onReceivedError overrides below use the deprecated
     * four-argument form.
     */
    @Suppress("DEPRECATION")
    override fun setupListeners() {
        // The resource flag picks the client. The custom one keeps this page open while launching
        // checkout. The plain one closes the current page first and also checks checkout addresses
        // when a page finishes.
        webView.webViewClient = if (resources.getBoolean(R.bool.use_custom_web_client)) {
            object : CustomWebViewClient(WebUtils.getClient()) {
                /**
                 * Returning true stops the WebView from loading the address itself. The fragment's
                 * arguments (mobile, name, peopleId) are forwarded to PayBoomActivity along with
                 * the address as data.
                 */
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (isCheckoutUrl(url)) {
                        baseActivity.hideKeyboard()
                        startActivity(Intent().setData(Uri.parse(url))
                                .putExtras(arguments).setClass(activity!!, PayBoomActivity::class.java))
                        return true
                    }
                    return handleIntentUrl(url)
                }

                override fun onPageStarted(view: WebView?, url: String?,
                                           favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    prgLayout.visibility = View.VISIBLE
                    hasError = false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    prgLayout.visibility = View.GONE
                    if (!hasError) {
                        errorLayout.visibility = View.GONE
                    }
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    hasError = true
                    errorLayout.visibility = View.VISIBLE
                    prgLayout.visibility = View.GONE
                }
            }
        } else {
            object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (isCheckoutUrl(url)) {
                        baseActivity.closeCurrentPage()
                        baseActivity.hideKeyboard()
                        startActivity(Intent().setData(Uri.parse(url))
                                .putExtras(arguments).setClass(activity!!, PayBoomActivity::class.java))
                        return true
                    }
                    return handleIntentUrl(url)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    prgLayout.visibility = View.VISIBLE
                    hasError = false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // A checkout address that still finishes loading here triggers
                    // handleBackPress, so it is not left on screen. The progress view is then not
                    // hidden on this path.
                    if (isCheckoutUrl(url!!)) {
                        handleBackPress()
                        return
                    }
                    prgLayout.visibility = View.GONE
                    if (!hasError) {
                        errorLayout.visibility = View.GONE
                    }
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    hasError = true
                    errorLayout.visibility = View.VISIBLE
                    prgLayout.visibility = View.GONE
                }
            }
        }
        // Retry rebuilds the whole address, including the token GiftCardSsoHelper currently holds.
        // When offline it shows only a snackbar and loads nothing.
        retryBtn.setOnClickListener {
            if (NetworkUtils.isOnline()) {
                prgLayout.visibility = View.VISIBLE
                loadGiftUrl()
            } else {
                SnackUtil.showNoNetwork(MBankApplication.appContext, view)
            }
        }
        closeGift.setOnClickListener {
            // The page closes only when the user confirms. Each tap builds a new dialog and
            // replaces the stored one.
            confirmDialog = ConfirmDialog(context, context!!.getString(R.string.close_page), true, object: ConfirmListener {
                override fun onUserConfirmed() {
                    baseActivity.closeCurrentPage()
                }
            })
            confirmDialog!!.show()
        }
    }

    /**
     * Returns true for any address containing "intent;", whether or not an app opened it, so the
     * WebView never loads such addresses. That substring guarantees a ';', so index 1 always
     * exists. For "a;b;intent;" the split gives ["a","b","intent",""] and "b" is opened.
     */
    private fun handleIntentUrl(requestedUrl: String): Boolean {
        if (requestedUrl.contains("intent;")) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requestedUrl.split(";")[1])))
            } catch (e: ActivityNotFoundException) {
                // no installed app can open this link
            }
        } else {
            //this is a normal request, so return false to let the WebViewClient load the url.
            return false
        }
        return true
    }

    /**
     * This is a plain substring test, so the checkout host matches anywhere in the address,
     * including inside a query value.
     */
    private fun isCheckoutUrl(url: String): Boolean {
        return url.contains("checkout-portal.example")
    }

    override fun getTitleText(): CharSequence? {
        return getString(R.string.issuance_gift_card)
    }

    public override fun getTitleResId(): Int {
        return 1064
    }

    public override fun getFooterText(): CharSequence {
        return ""
    }

    /**
     * For "Url" and "name", both a missing key and a null value fall back to a string resource.
     * For example, newInstance with name = null yields the issuance_gift_card title.
     */
    private fun readArguments(bundle: Bundle) {
        mobile = bundle.getString("mobile")
        url = if (bundle.containsKey("Url")) {
            if (bundle.getString("Url") != null)
                bundle.getString("Url")!!
            else {
                getString(R.string.gift_card_url)
            }
        } else {
            getString(R.string.gift_card_url)
        }
        name = if (bundle.containsKey("name")) {
            if (bundle.getString("name") != null) {
                bundle.getString("name")!!
            } else {
                getString(R.string.issuance_gift_card)
            }
        } else {
            getString(R.string.issuance_gift_card)
        }

        // peopleId defaults to 0 when absent. Only the value -2 can switch name to the myself
        // string, and only when custom_payer_name is on or registration waits for a username.
        val peopleId = if (bundle.containsKey("peopleId")) {
            bundle.getLong("peopleId")
        } else {
            0L
        }

        // pyrName starts as the nickname. It becomes the literal text "null" when it equals the
        // default user name under custom_payer_name, or whenever registration status is
        // WAIT_FOR_USERNAME.
        pyrName = SettingManager.getInstance().userNickname

        if (resources.getBoolean(R.bool.custom_payer_name) && peopleId == -2L) {
            name = getString(R.string.myself)
        } else if (SettingManager.getInstance().registerStatus == RegisterStatus.WAIT_FOR_USERNAME && peopleId == -2L) {
            name = getString(R.string.myself)
        }

        if (resources.getBoolean(R.bool.custom_payer_name)) {
            if (pyrName == activityResources.getString(R.string.defaultUserName))
                pyrName = "null"
        }

        if (SettingManager.getInstance().registerStatus == RegisterStatus.WAIT_FOR_USERNAME) {
            pyrName = "null"
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadGiftUrl() {
        // Settings are reapplied on every call, so loads after a retry or a token fetch get the
        // same configuration.
        webView.settings.run {
            defaultTextEncodingName = "utf-8"
            loadsImagesAutomatically = true
            javaScriptEnabled = true
        }
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        prgLayout.visibility = View.VISIBLE
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.textZoom = 100
        // mixedContentMode exists only from LOLLIPOP, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        val deviceInfo = DeviceInfo.getInstance()
        // appendQueryParameter encodes each value. Both mobile numbers have "+98" replaced with
        // "0", so "+989121234567" is sent as "09121234567". When no token is held, token is sent
        // as an empty value.
        val giftUrl = Uri.parse(url).buildUpon().appendQueryParameter("fullname", name)
                .appendQueryParameter("app_name", DeviceUtil.getInstance(MBankApplication.appContext).appName)
                .appendQueryParameter("mobile", mobile.replace("+98", "0"))
                .appendQueryParameter("pyr_id", PreferenceStore.getPyrId().toString())
                .appendQueryParameter("pyr_mobile", SettingManager.getInstance().retrievePhoneNumber().replace("+98", "0"))
                .appendQueryParameter("pyr_name", pyrName)
                .appendQueryParameter("token", if (!TextUtils.isEmpty(GiftCardSsoHelper.getGiftCardToken())) GiftCardSsoHelper.getGiftCardToken() else "")
                .appendQueryParameter("client", deviceInfo.getClient(MBankApplication.appContext))
                .appendQueryParameter("os", deviceInfo.os)
                .appendQueryParameter("os_version", deviceInfo.osVersion)
                .appendQueryParameter("device_id", AppUtils.getDeviceId(MBankApplication.appContext))
                .appendQueryParameter("application", deviceInfo.application)
                .appendQueryParameter("application_version", deviceInfo.getApplicationVersion(MBankApplication.appContext))
                .appendQueryParameter("device_brand", deviceInfo.getDeviceBrand(MBankApplication.appContext))
                .appendQueryParameter("device_model", deviceInfo.getDeviceModel(MBankApplication.appContext))
                .appendQueryParameter("network", deviceInfo.getNetwork(MBankApplication.appContext))
                .appendQueryParameter("mobile_number", deviceInfo.phoneNumber)
                .build()

        webView.loadUrl(giftUrl.toString())
        // the full url carries the token, so only the base url is logged
        Logger.debug("GiftUrl---->", url)
    }

    override fun handleBackPress(): Boolean {
        // When an error is showing, page history is skipped and the base class handles back.
        return if (webView.canGoBack() && !hasError) {
            webView.goBack()
            true
        } else {
            super.handleBackPress()
        }
    }

    /**
     * Hides the keyboard, starts progress and logs an event before asking GiftCardSsoHelper for a
     * token with the stored phone number and device id. Exactly one of the callbacks below resumes
     * the flow.
     */
    fun requestSsoToken() {
        baseActivity.hideKeyboard()
        startProgress()
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEvent.CustomEvent("get_GiftCard_sso_token", "dashboard", null))
        GiftCardSsoHelper.requestGiftCardTokenWithListener(context, SettingManager.getInstance().retrievePhoneNumber(), AppUtils.getDeviceId(baseActivity), object : GiftCardSsoHelper.GiftCardCallback {
            override fun onFailure() {
                try {
                    // Skipped when the fragment is detached, because getString and baseActivity
                    // need an attached fragment.
                    if (isAdded) {
                        if (!tokenLoaded) {
                            resetActivityState()
                            ToastMessage(getString(R.string.unknown_error)).show(1)
                            baseActivity.closeCurrentPage()
                            tokenLoaded = true
                        }
                    }
                } catch (ex: Exception) {
                    // If anything in the failure path throws, back handling is used to leave or
                    // step back instead.
                    handleBackPress()

                }
            }

            override fun onSuccess() {
                resetActivityState()
                // loadGiftUrl reads the token from GiftCardSsoHelper again, so the page gets
                // whatever token the helper holds at that moment.
                loadGiftUrl()

            }
        })
    }

    /**
     * Neither factory sets "Url", so readArguments always falls back to the gift_card_url resource
     * for fragments built here.
     */
    companion object Factory {

        /**
         * name may be null; readArguments then substitutes the issuance_gift_card title.
         */
        @JvmStatic
        fun newInstance(mobile: String, name: String?, peopleId: Long): GiftCardWebViewFragment {
            val bundle = Bundle()
            bundle.putString("mobile", mobile)
            bundle.putString("name", name)
            val fragment = GiftCardWebViewFragment()
            bundle.putLong("peopleId", peopleId)
            fragment.arguments = bundle
            return fragment
        }
        @JvmStatic
        fun newInstanceForPeople(mobile: String, people: People): GiftCardWebViewFragment {
            val bundle = Bundle()
            bundle.putString("mobile", mobile)
            bundle.putString("name", people.name)
            bundle.putLong("peopleId", people.id)
            val fragment = GiftCardWebViewFragment()
            fragment.arguments = bundle
            return fragment
        }

    }
}
