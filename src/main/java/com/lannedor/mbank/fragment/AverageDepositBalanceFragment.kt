/*
 * Shows a web page that is fed the user's account data by an HTTP POST from inside a WebView. On
 * view creation, prepareUrl resolves the target URL and verifyAuthentication starts authentication
 * under REQ_LOGIN. A completed authentication leads to login, and a successful login leads to
 * fetchBalance. That method builds a BalanceRequest from the account cards, turns it into JSON
 * with Gson and passes it to postBalanceData. Every failed login callback leaves the screen
 * through onBackPressed, and webView and progressBar must be bound by bindViews before any of
 * these calls run.
 */
package com.lannedor.mbank.fragment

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
import com.google.android.material.snackbar.Snackbar
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.LoginRequest
import com.lannedor.mbank.network.response.LoginResponse
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.Response
import unnamed.AccountManager
import unnamed.ApiCallback3
import unnamed.ApiClient
import unnamed.PreferenceStore
import unnamed.ApiService
import com.lannedor.mbank.common.AuthenticationManager
import com.lannedor.mbank.interfaces.AuthenticationListener
import unnamed.NetworkUtils
import unnamed.SessionIdManager
import unnamed.SettingManager
import unnamed.SnackUtil

class AverageDepositBalanceFragment : AppPageFragment(), AuthenticationListener {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    /**
     * Stays null until prepareUrl runs; after that it holds the base URL with the v2 segment
     * added.
     */
    private  var url: String? = null
    /**
     * Null when the fragment has no context at the time prepareUrl runs.
     */
    private var title: String? = null
    private var cachedViews: HashMap<Any, Any>? = null

    /**
     * One entry of the posted accounts list; Gson leaves out null fields by default, so a card
     * with a null pan is sent without a "card" key.
     */
    class DepositCard{
        @SerializedName("deposit")
        var deposit:String?=null
        @SerializedName("card")
        var card:String?=null
    }
    /**
     * Serialises to a body like
     * {"accounts":[{"deposit":"D1","card":"C1"}],"currency":"IRR","session":"S"}, using the
     * SerializedName keys.
     */
    class BalanceRequest{
        @SerializedName("accounts")
        var accounts:ArrayList<DepositCard>?=null
        @SerializedName("currency")
        var currency:String?=null
        @SerializedName("session")
        var session:String?=null
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_average_deposit_balance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The URL must be set before authentication starts, because postBalanceData reads it at
        // the end of the chain.
        prepareUrl()
        verifyAuthentication()
    }

    override fun bindViews() {
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
    }

    override fun setupListeners() {
        webView.webChromeClient = WebChromeClient()
        // Shows the progress bar while a page loads and hides it when the load finishes, including
        // the page returned by the POST.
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

    override fun getTitleText(): CharSequence? {
        return title
    }

    override fun getFooterText(): CharSequence {
        return ""
    }

    override fun getTitleResId(): Int {
        return 1058
    }

    private fun prepareUrl() {
        val preference = PreferenceStore.getMbankConfig()
        title = context?.resources?.getString(R.string.average_deposit_balance)
        // The stored config's averageUrl takes priority, and the string resource is used only when
        // no config is stored.
        url = if (preference != null) {
            preference.averageUrl()
        } else {
            MBankApplication.appContext.getString(R.string.average_deposit_balance_url)
        }
        // Append the "v2/" path segment to a non-empty base url
        if (!url.isNullOrEmpty()) {
            // Adds the slash only when it is missing, so "base/avg" and "base/avg/" both become
            // "base/avg/v2/".
            url += if (url!!.endsWith("/")) "v2/" else "/v2/"
        }
    }

    private fun verifyAuthentication() {
        // With no network the spinner is hidden and no authentication is started, so the WebView
        // stays empty.
        if (!NetworkUtils.isNetworkAvailable(context, contentView)) {
            progressBar.visibility = View.GONE
            return
        }
        // REQ_LOGIN comes back in onAuthenticationComplete, where it tells this request apart from
        // any others.
        AuthenticationManager.getInstance().generalAuthentication(this, REQ_LOGIN, false)
    }

    private fun fetchBalance() {
        val mySession = SessionIdManager.getInstance().sessionId
        // Reached only after a successful login, but the POST still needs a session id; without
        // one it shows an error and posts nothing.
        if (TextUtils.isEmpty(mySession)) {
            SnackUtil.showSnack(context, contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.app_not_authenticated))
            return
        }
        AccountManager.getInstance().loadAccounts(true,true,false)
        val cards = AccountManager.getInstance().accountCards

        val toPost = ArrayList<DepositCard>()
        // An empty card list still produces a request with an empty accounts array. Each card must
        // have a depositNumber, because the !! throws NullPointerException on null.
        for(card in cards){
            val depositCard=DepositCard()
            depositCard.deposit = card.depositNumber!!
            depositCard.card = card.pan
            toPost.add(depositCard)
        }
        // The currency code follows the user's setting: IRT when isTokenEnabled is true, otherwise IRR.
        val currency=if(SettingManager.getInstance().isTokenEnabled) "IRT" else "IRR"

        val balanceRequest=BalanceRequest()
        balanceRequest.accounts=toPost
        balanceRequest.session = mySession
        balanceRequest.currency = currency
        // The JSON string becomes the raw POST body and is not form-encoded first.
        val json = Gson().toJson(balanceRequest)
        postBalanceData(json)
    }

    private fun postBalanceData(balanceData: String) {
        val webSettings = webView.settings
        webSettings.defaultTextEncodingName = "utf-8"
        // JavaScript is enabled and the app cache is switched off before posting, so the returned
        // page can run scripts and is not served from cache.
        webSettings.javaScriptEnabled = true
        webSettings.setAppCacheEnabled(false)
        // Kotlin's toByteArray encodes with UTF-8, which matches the default text encoding set
        // above.
        val postData = balanceData.toByteArray()
        // Sends the JSON to the prepared URL as a POST and loads the response into the WebView.
        webView.postUrl(url,postData)
    }

    override fun onAuthenticationComplete(requestCode: Int, authenticatedBuilder: BaseRequest.Builder, timeMillis: Long) {
        // Other request codes are ignored, so only this fragment's own authentication leads to a
        // login.
        if (requestCode == REQ_LOGIN) {
            login(authenticatedBuilder)
        }
    }

    private fun login(authenticatedBuilder: BaseRequest.Builder) {
        startProgress()
        // The username and password come from the authenticated builder, the mobile number from
        // the stored pinNumber and the cif from AuthenticationManager.
        val loginRequest = LoginRequest.Builder()
                .username(authenticatedBuilder.username)
                .password(authenticatedBuilder.password)
                .mobileNumber(SettingManager.getInstance().pinNumber)
                .cif(AuthenticationManager.getInstance().cif)
                .build()

        ApiClient.getInstance().createService(ApiService::class.java).login(loginRequest).enqueue(
                object : ApiCallback3<LoginResponse>(baseActivity, "login") {
                    override fun onStart(call: Call<LoginResponse>?) {
                        if (!isAdded) {
                            return
                        }
                    }

                    override fun onSuccess(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                        fetchBalance()
                    }

                    // Each failure callback closes the page with onBackPressed, but only while the
                    // fragment is still attached to its activity.
                    override fun onServerError(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                        if (isAdded) {
                            baseActivity.onBackPressed()
                        }
                    }

                    override fun onResponseNotSuccessful(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                        if (isAdded) {
                            baseActivity.onBackPressed()
                        }
                    }

                    override fun onErrorBody(call: Call<LoginResponse>?, response: Response<LoginResponse>?, errorBodyString: String?) {
                        if (isAdded) {
                            baseActivity.onBackPressed()
                        }
                    }

                    override fun onResponseFailure(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                        if (isAdded) {
                            baseActivity.onBackPressed()
                        }
                    }

                    override fun onNetworkFailure(call: Call<LoginResponse>?, t: Throwable?) {
                        if (isAdded) {
                            baseActivity.onBackPressed()
                        }
                    }

                    override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
                        if (isAdded) {
                            baseActivity.onBackPressed()
                        }
                    }

                })
    }
    override fun onCardInformationNotComplete(requestCode: Int, timeMillis: Long) {
    }

    override fun onRegisterNotComplete(requestCode: Int, timeMillis: Long, fragment: AppPageFragment?) {
        // Any registration that is not complete is reported as a network error snack.
        SnackUtil.showNetworkError(this)
    }
    fun clearCachedViews() {
        // Does nothing while cachedViews is null.
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the superclass has torn down the view.
        clearCachedViews()
    }

    companion object {
        /**
         * Must stay the same value in both the authentication call and the check in
         * onAuthenticationComplete.
         */
        private const val REQ_LOGIN = 1111
    }
}
