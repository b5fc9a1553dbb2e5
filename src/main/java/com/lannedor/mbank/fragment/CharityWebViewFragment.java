/*
 * Shows a web page inside the app, with a title and a progress bar that is visible while a page
 * loads. On view creation it reads the title and address from its arguments, falling back to
 * built-in defaults, then loads the address with UTF-8 as the default text encoding.
 * setupListeners picks the WebViewClient from the ssl_enabled boolean resource: a
 * CertificatePinningWebViewClient built on the shared HTTP client when true, a plain WebViewClient
 * otherwise. Both clients toggle the progress bar the same way.
 */
package com.lannedor.mbank.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;

import unnamed.CertificatePinningWebViewClient;
import unnamed.HttpClientProvider;

public class CharityWebViewFragment extends AppPageFragment {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Null until parseArguments runs, and getTitleText returns it as is.
     */
    String title;
    String url;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        parseArguments(getArguments());
        loadPage();
    }

    @Override
    protected void bindViews() {
        webView = (WebView) findViewById(R.id.fragment_webview_web);
        progressBar = (ProgressBar) findViewById(R.id.fragment_webview_progress);
    }

    @Override
    protected void setupListeners() {
        WebViewClient webViewClient;
        // Both branches override the same two page callbacks; only the base class differs.
        if (getResources().getBoolean(R.bool.ssl_enabled))
            webViewClient = new CertificatePinningWebViewClient(HttpClientProvider.getHttpClient()) {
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
            webViewClient = new WebViewClient() {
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
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public int getTitleResId() {
        return 1054;
    }

    @Override
    public CharSequence getTitleText() {
        return title;
    }

    @Override
    public CharSequence getFooterText() {
        return "";
    }

    private void parseArguments(Bundle arguments) {
        // Defaults come first and each key present overrides its value, so a missing key keeps the
        // default while a key mapped to null yields null; arguments must not be null, as
        // containsKey is called on it directly.
        title = getString(R.string.title_charity_act_about);

        if (arguments.containsKey("CharityAboutActTitle"))
            title = arguments.getString("CharityAboutActTitle");

        url = "http://apps.provider.example/faq/FAQ.html";

        if (arguments.containsKey("CharityExternalLink"))
            url = arguments.getString("CharityExternalLink");
    }

    private void loadPage() {
        WebSettings settings = webView.getSettings();
        // Only affects pages that don't declare their own encoding.
        settings.setDefaultTextEncodingName("utf-8");
        webView.loadUrl(url);
    }
}
