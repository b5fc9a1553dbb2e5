/*
 * Shows the help page in a WebView, with a loading overlay shown while each page loads and hidden
 * when it finishes. setupWebView runs once the view exists: it installs the client and the text
 * encoding and then calls loadHelpPage. loadHelpPage picks either the bundled help asset or a
 * remote help URL taken from preferences.
 */
package com.lannedor.mbank.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lannedor.map.R;
import com.lannedor.mbank.component.AppPageFragment;

import unnamed.PreferenceStore;
import unnamed.NetworkUtils;

public class HelpFragment extends AppPageFragment {

    private WebView webView;
    private LinearLayout loadingView;

    @Override
    public void setArguments(Bundle b) {
        super.setArguments(b);
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.help);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    protected void bindViews() {
        webView = contentView.findViewById(R.id.web_view_help);
        loadingView = contentView.findViewById(R.id.loading_view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupWebView();
    }

    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start, including redirects and later navigations, brings the overlay
                // back; onPageFinished hides it again.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }

        });
        // UTF-8 is set before any load, so pages that declare no charset of their own are decoded
        // with it.
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        loadHelpPage();
    }

    public void loadHelpPage() {
        // The remote URL is tried only when the resource flag enables it and the connection check
        // passes; every other path loads the bundled asset.
        if(getResources().getBoolean(R.bool.is_load_help_in_webview)) {
            if (!NetworkUtils.checkConnection(getActivity(), contentView))
                webView.loadUrl("file:///android_asset/app_help.htm");
            else {
                String url = "file:///android_asset/app_help.htm";
                if (PreferenceStore.getHelpUrl() != null) {
                    // The #versionName placeholder in the stored URL is replaced with 6.0. A
                    // stored value that is empty after this falls back to the bundled asset, as
                    // does a null one.
                    url = PreferenceStore.getHelpUrl().replace("#versionName", "6.0");
                    if (TextUtils.isEmpty(url))
                        webView.loadUrl("file:///android_asset/app_help.htm");
                    else
                        webView.loadUrl(url);
                } else
                    webView.loadUrl("file:///android_asset/app_help.htm");
                // Logs the URL after replacement, or the asset path when no help URL is stored.
                Log.d("help_fragment", url + "");
            }
        } else {
            webView.loadUrl("file:///android_asset/app_help.htm");
        }
    }

    @Override
    public int getTitleResId() {
        return 1028;
    }

}
