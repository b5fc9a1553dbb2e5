package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannedor.mbank.sina.R;

/**
 * Router 1026 (the deep link /help): the app's help, the androidx twin of the support page
 * HelpFragment. The code stores no help address, so the page shows the bundled help, with the
 * loading view over each page load.
 */
public class DepositFragment extends BaseFragment {

    @Override
    public CharSequence getTitle() {
        return getString(R.string.help);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void initViews() {
        WebView webView = findView(R.id.web_view_help);
        View loadingView = findView(R.id.loading_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/app_help.htm");
    }
}
