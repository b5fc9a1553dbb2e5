/*
 * Shows a deposit-average web page by POSTing the user's accounts as JSON into a WebView. When the
 * view is created, resolveUrl builds the target address. With a live session, loadDeposits goes
 * straight to loading the page. Without one, authenticate requests authentication under code 1111.
 * onAuthenticationComplete then runs performLogin, and an accepted login ends in loadDeposits. A
 * progress bar stays visible from page start to page finish.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.LoginRequest
import com.lannedor.mbank.network.response.LoginResponse
import com.lannedor.mbank.sina.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.Response

class AverageWebFragment : BaseFragment(), AuthenticationCallback {

    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView
    /**
     * Target of the POST, set only by resolveUrl; it stays null or empty when neither the config
     * nor the fallback string gives an address.
     */
    private var url: String? = null
    /**
     * Filled from a string resource in resolveUrl and returned by getTitle.
     */
    private var pageTitle: String? = null

    override fun bindViews() {
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
    }

    /**
     * The custom WebViewClient only toggles the progress bar around each page load and does not
     * change navigation.
     */
    override fun initWebViewClient() {
        webView.webChromeClient = WebChromeClient()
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    /**
     * resolveUrl must run first, because both branches can end in loadWebPage, which posts to url.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resolveUrl()
        if (SessionIdManager.getInstance().hasSession()) {
            loadDeposits()
        } else {
            authenticate()
        }
    }

    /**
     * When there is no connection, the only action is hiding the progress bar; nothing retries on
     * its own.
     */
    fun authenticate() {
        if (NetworkUtils.isConnected(
                context,
                rootView
            )
        ) {
            // 1111 is the request code of this screen's authentication
            AuthenticationManager.getInstance()
                .requestAuthentication(this, 1111, false)
        } else {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * With a config, its averageUrl is used, otherwise the string resource. A non-empty address
     * gets "v2/" added with exactly one slash before it: "base" becomes "base/v2/" and "base/"
     * also becomes "base/v2/".
     */
    private fun resolveUrl() {
        val config: MBankConfig? = PreferenceStore.getMbankConfig()
        pageTitle = context?.resources?.getString(R.string.deposit_average)

        url = if (config != null) config.averageUrl() else MBankApplication.appContext.getString(R.string.calculate_average_ip)
        if (url != null && url!!.isNotEmpty()) {
            url = url!! + if (StringHelper.endsWith(
                    url!!,
                    "/",
                    false
                )
            ) "v2/" else "/v2/"
        }
    }

    /**
     * Gson writes these fields under the keys "deposit" and "card", one object per account card.
     */
    class AccountItem {
        @SerializedName("deposit")
        private var depositNumber: String? = null

        @SerializedName("card")
        private var cardNumber: String? = null
        fun setCardNumber(cardNumber: String?) {
            this.cardNumber = cardNumber
        }

        fun setDepositNumber(depositNumber: String?) {
            this.depositNumber = depositNumber
        }
    }

    /**
     * Request body serialized to JSON and sent as the raw POST payload of the web page.
     */
    class DepositRequest {
        @SerializedName("accounts")
        private var accounts: ArrayList<AccountItem>? = null

        @SerializedName("currency")
        private var currency: String? = null

        @SerializedName("session")
        private var session: String? = null

        fun setAccounts(accounts: ArrayList<AccountItem>?) {
            this.accounts = accounts
        }

        fun setCurrency(currency: String?) {
            this.currency = currency
        }

        fun setSession(session: String?) {
            this.session = session
        }
    }

    /**
     * Builds the page payload from the stored session, the account cards and a currency code. An
     * empty or null session shows an error snackbar and stops before anything is loaded.
     */
    private fun loadDeposits() {
        val sessionManager: SessionIdManager = SessionIdManager.getInstance()
        val session = sessionManager.session
        if (TextUtils.isEmpty(session)) {
            SnackbarHelper.showSnackbar(
                context, rootView,
                0, SnackType.ERROR, getString(R.string.no_session)
            )
            return
        }
        // Accounts are loaded before accountCards is read, so the list reflects this load.
        AccountManager.getInstance().loadAccounts(true, false, false)
        val accountCards: List<AccountCard> = AccountManager.getInstance().accountCards
        val accounts: ArrayList<AccountItem> = ArrayList<AccountItem>()
        if (accountCards.isNotEmpty()) {
            for (accountCard in accountCards) {
                val item = AccountItem()
                // The !! throws NullPointerException if any card has no deposit number; the card
                // number may stay null.
                item.setDepositNumber(accountCard.depositNumber!!)
                item.setCardNumber(accountCard.pan)
                if (!accounts.add(item)) break
            }
        }
        val settingManager: SettingManager = SettingManager.getInstance()
        // The currency sent is "IRT" when the token setting is on and "IRR" otherwise.
        val currency = if (settingManager.isTokenEnabled) "IRT" else "IRR"
        val body = DepositRequest()
        body.setAccounts(accounts)
        body.setSession(session)
        body.setCurrency(currency)
        val json: String = Gson().toJson(body)
        loadWebPage(json)
    }

    /**
     * Logs in with the username and password from the authenticated builder, adding the stored pin
     * number and cif, then handles the result asynchronously. Most callbacks return at once when
     * the fragment is no longer added. Errors and failures go back one screen, while a rejection
     * or a retry response runs authentication again.
     */
    private fun performLogin(authenticatedBuilder: BaseRequest.Builder) {
        startProgress()
        val request: LoginRequest = LoginRequest.Builder()
            .username(authenticatedBuilder.getUsername())
            .password(authenticatedBuilder.getPassword())
            .mobileNumber(SettingManager.getInstance().pinNumber)
            .cif(AuthenticationManager.getInstance().cif)
            .build()
        ApiClient3.getInstance().create(ApiService::class.java).login(request)
            .enqueue(object :
                ApiCallback3<LoginResponse?>(baseActivity, "login") {

                override fun onAuthenticationFailed(
                    call: Call<LoginResponse?>,
                    response: Response<LoginResponse?>
                ) {
                    // Credentials are cleared before the isAdded check, so they are dropped even
                    // when the screen has already gone.
                    AuthenticationManager.getInstance().clearCredentials()

                    if (!isAdded) {
                        return
                    }

                    // Rejected credentials run authentication again for this screen.
                    authenticate()
                }
                override fun onRequestStarted(call: Call<LoginResponse?>) {
                    if (!isAdded) {
                        return
                    }
                }
                override fun onUnsuccessfulResponse(
                    call: Call<LoginResponse?>,
                    response: Response<LoginResponse?>
                ) {
                    if (!isAdded) {
                        return
                    }
                    baseActivity.onBackPressed()
                }

                override fun onServerError(
                    call: Call<LoginResponse?>,
                    response: Response<LoginResponse?>,
                    title: String?
                ) {
                    if (!isAdded) {
                        return
                    }
                    baseActivity.onBackPressed()
                }

                override fun onRetryResponse(
                    call: Call<LoginResponse?>,
                    response: Response<LoginResponse?>
                ) {
                    if (!isAdded) {
                        return
                    }
                    authenticate()
                }

                override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                    if (!isAdded) {
                        return
                    }
                    baseActivity.onBackPressed()
                }

                override fun onResponseAccepted(
                    call: Call<LoginResponse?>,
                    response: Response<LoginResponse?>
                ) {
                    // The login response is saved before the isAdded check, so it is kept even if
                    // the fragment was detached meanwhile.
                    RegisterAccountContactFragment.saveLoginResponse(response.body())
                    if (!isAdded) {
                        return
                    }
                    loadDeposits()
                }

                override fun onNetworkError(
                    call: Call<LoginResponse?>,
                    t: Throwable
                ) {
                    if (!isAdded) {
                        return
                    }
                    baseActivity.onBackPressed()
                }
            })
    }

    override fun getTitle(): CharSequence? = pageTitle
    override fun getSubtitle(): CharSequence {
        return ""
    }

    override fun getScreenId(): Int = 1058
    /**
     * JavaScript is enabled and the app cache disabled before the request. The JSON is sent as
     * UTF-8 bytes in the body of a POST to url.
     */
    private fun loadWebPage(deposits: String) {
        val webSettings = webView.settings
        webSettings.setDefaultTextEncodingName("utf-8")
        webSettings.javaScriptEnabled = true
        webSettings.setAppCacheEnabled(false)
        fireEvent01()
        webView.postUrl(url, deposits.toByteArray(Charsets.UTF_8))
    }

    override fun onAuthenticationComplete(
        requestCode: Int,
        authenticatedBuilder: BaseRequest.Builder,
        responseTimestamp: Long
    ) {
        // Only the request code used by authenticate starts a login; other codes are ignored.
        if (requestCode == 1111) {
            performLogin(authenticatedBuilder)
        }
    }

    override fun onCardInformationNotComplete(code: Int, timestamp: Long) {
    }

    override fun onRegisterNotComplete(code: Int, timestamp: Long) {
        SnackbarHelper.showDepositPromptFor(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private val viewCache: HashMap<Int, View>? = null


    fun clearCache() {
        if (viewCache != null) viewCache!!.clear()
    }
}
