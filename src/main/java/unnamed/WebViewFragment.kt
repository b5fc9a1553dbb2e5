package unnamed

import android.graphics.Bitmap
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
    private var url: String? = null
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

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

        private const val ARGUMENT_TITLE = "Title"
        private const val ARGUMENT_URL = "Url"
    }

    private fun readArguments(data: Bundle) {
        title = data.getString(ARGUMENT_TITLE)
        url = data.getString(ARGUMENT_URL)
    }

    override fun getTitle(): CharSequence? {
        return title
    }

    override fun getSubtitle(): CharSequence {
        return ""
    }

    override fun onReady() {
        // These lateinit views must be bound before onActivityCreated or loadContent touches them,
        // or access throws.
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
    }

    override fun onActivityCreated() {
        // Shows the progress bar while a page loads and hides it when loading finishes.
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

    override fun getFragmentId(): Int {
        return 1058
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
        // Throws if the fragment was built without arguments; create() supplies them.
        readArguments(arguments!!)
        // loadContent posts through webView, so the view must already be bound.
        loadContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Suppress("SameParameterValue")
    private fun postToken(subscriptionToken: String, accountantToken: String) {
        // Both tokens are URL-encoded as UTF-8 so '&' or '=' inside them cannot split fields, e.g.
        // "a&b" becomes "a%26b".
        var postData = "token=" + URLEncoder.encode(subscriptionToken, "UTF-8")
        postData += "&personal_accountant_token=" + URLEncoder.encode(accountantToken, "UTF-8")
        // These settings are applied before postUrl issues the request.
        with(webView.settings) {
            defaultTextEncodingName = "utf-8"
            javaScriptEnabled = true
            setAppCacheEnabled(false)
        }
        // Sends the tokens as a POST body to the URL from the arguments.
        webView.postUrl(url, postData.toByteArray())
    }

    private fun loadContent() {
        val token = SubscriptionTokenManager.getSubscriptionToken()
        // With no token an error snackbar is shown and nothing is loaded, leaving the WebView
        // empty.
        if (token.isNullOrEmpty()) {
            LoginFlowNavigator.showSnackbar(context, rootView, 0, SnackType.ERROR, getString(R.string.no_session))
            return
        }
        postToken(token, TransactionUtil.getAccountingToken())
    }
}
