/*
 * Shows a web page in a WebView by POSTing the subscription token and the accounting token,
 * form-encoded, to a URL taken from the fragment arguments. create packs the title and URL into
 * the bundle, and onViewCreated reads that bundle back before starting the load, so the fragment
 * has to be built through create or given a bundle with the same keys. The WebViewClient installed
 * in setupListeners shows the progress bar while a page loads and hides it when the page finishes.
 * Without a subscription token, an error snack is shown and no page is posted.
 */
package com.lannedor.mbank.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.google.android.material.snackbar.Snackbar
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.util.transaction.TransactionUtil
import java.net.URLEncoder
import unnamed.SubscriptionTokenManager
import unnamed.SnackUtil

class PersonalAccountantSuggestionFragment : AppPageFragment() {
    /**
     * Both views are lateinit and set in bindViews; loadPageWithToken uses webView, so bindViews
     * has to have run before it.
     */
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    private var title: String? = null
    private var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_personal_accountant_suggestion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws when the fragment has no arguments; create always sets them.
        readArguments(arguments!!)
        loadPageWithToken()
    }

    override fun bindViews() {
        webView = findViewById(R.id.webView) as WebView
        progressBar = findViewById(R.id.progressBar) as ProgressBar
    }

    override fun setupListeners() {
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

    /**
     * Null when the bundle had no ARG_TITLE entry.
     */
    override fun getTitleText(): CharSequence? = title
    override fun getTitleResId(): Int = 1058
    override fun getFooterText(): CharSequence = ""

    private fun readArguments(arguments: Bundle) {
        title = arguments.getString(ARG_TITLE)
        url = arguments.getString(ARG_URL)
    }

    private fun loadPageWithToken() {
        val token = SubscriptionTokenManager.getSubscriptionToken()
        // A null token and an empty token both stop here, so nothing is posted.
        if (token.isNullOrEmpty()) {
            SnackUtil.showSnack(context, contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.SORRY_ERROR_HAPPENED))
            return
        }
        // TransactionUtil.accountingToken has to be set by now; the !! throws if it is null.
        postPageWithTokens(token, TransactionUtil.accountingToken!!)
    }

    private fun postPageWithTokens(token: String, personalAccountantToken: String) {
        // Each value is URL-encoded so reserved characters cannot split fields: a token of a b&c
        // is sent as a+b%26c.
        val parameters = "token=${URLEncoder.encode(token, "UTF-8")}" +
                "&personal_accountant_token=${URLEncoder.encode(personalAccountantToken, "UTF-8")}"

        val settings = webView.settings
        settings.defaultTextEncodingName = "utf-8"
        settings.javaScriptEnabled = true
        settings.setAppCacheEnabled(false)
        // postUrl sends the bytes as the POST body; toByteArray encodes the string as UTF-8.
        webView.postUrl(this.url, parameters.toByteArray())
    }

    companion object {
        private const val ARG_TITLE = "Title"
        private const val ARG_URL = "Url"

        @JvmStatic
        fun create(title: String, url: String): PersonalAccountantSuggestionFragment {
            val arguments = Bundle()
            arguments.putString(ARG_TITLE, title)
            arguments.putString(ARG_URL, url)

            val fragment = PersonalAccountantSuggestionFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
