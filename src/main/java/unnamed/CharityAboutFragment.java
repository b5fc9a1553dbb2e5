package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lannedor.mbank.sina.R;

/**
 * Shows a charity page (a project's about section or the FAQ) in a WebView. The title and URL
 * come from the arguments "CharityAboutActTitle" and "CharityExternalLink".
 */
public class CharityAboutFragment extends BaseFragment {
    public WebView webView;
    public ProgressBar progressBar;
    public String title;
    public String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void findViews() {
        webView = rootView.findViewById(R.id.fragment_webview_web);
        progressBar = rootView.findViewById(R.id.fragment_webview_progress);
    }

    @Override
    public void readArguments() {
        super.readArguments();
        title = getString(R.string.title_charity_act_about);
        url = "http://apps.provider.example/faq/FAQ.html";
        Bundle arguments = getArguments();
        if (arguments == null) return;
        if (arguments.containsKey("CharityAboutActTitle"))
            title = arguments.getString("CharityAboutActTitle");
        if (arguments.containsKey("CharityExternalLink"))
            url = arguments.getString("CharityExternalLink");
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // The ssl_enabled resource picks the pinned client; both show the progress bar while a
        // page loads.
        WebViewClient client;
        if (getResources().getBoolean(R.bool.ssl_enabled))
            client = new CertificatePinningWebViewClient(HttpClientProvider.getHttpClient()) {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }
            };
        else
            client = new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }
            };
        webView.setWebViewClient(client);
    }

    @Override
    public void onReady() {
        super.onReady();
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl(url);
    }

    @Override
    public int getPageId() {
        return 1054;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getSubtitle() {
        return "";
    }
}
