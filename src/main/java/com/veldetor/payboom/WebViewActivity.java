/*
 * Opens the URL from the intent extras in a WebView with JavaScript enabled and exposes a bridge
 * object to the page as PayBoomApplication. Through the bridge the page can open an address
 * picker, whose chosen address is sent back through the page's onPayBoomAddressSelected function.
 * It can also start a payment, which is posted on EventBus for PBHomeFragment to handle. The token
 * and device id are read from stored initial data when the activity is created.
 */
package com.veldetor.payboom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.veldetor.payboom.core.PBHomeInitialData;
import com.veldetor.payboom.models.AddressModel;
import com.veldetor.payboom.ux.dialog.AddressDialogListener;
import com.veldetor.payboom.ux.dialog.AddressListDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    public EditText addressText, province, city;
    public WebView webView;
    public String url, fontPath, client, endpoint, token, deviceId, userKey;
    public final static String DATA_URL = "url";
    public final static String DATA_ENDPOINT = "endpoint";
    public final static String DATA_TOKEN = "token";
    public final static String DATA_CLIENT = "client";
    public final static String DATA_DEVICE_ID = "deviceId";
    public final static String FONT_PATH = "font";
    private PBHomeInitialData pbHomeInitialData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The caller must put these values under the DATA_* and FONT_PATH keys.
        url = getIntent().getExtras().getString(DATA_URL);
        endpoint = getIntent().getExtras().getString(DATA_ENDPOINT);
        client = getIntent().getExtras().getString(DATA_CLIENT);
        fontPath = getIntent().getExtras().getString(FONT_PATH);

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());

        // Must run before the token and device id are read, because it creates pbHomeInitialData.
        checkAndFillInitialData();
        token = pbHomeInitialData.getToken();
        deviceId = pbHomeInitialData.getDeviceId();
        // Posted to the view's queue, so the page loads only after the settings and JavaScript
        // bridge below have been applied.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Each @JavascriptInterface method of this object becomes callable from page scripts as
        // PayBoomApplication.methodName.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "PayBoomApplication");
    }

    /**
     * Reads the JSON saved under PBHomeFragment.INITIAL_DATA, using an empty string when it is
     * absent, and parses it into a new PBHomeInitialData.
     */
    public void checkAndFillInitialData() {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String jsonData = sharedPref.getString(PBHomeFragment.INITIAL_DATA, "");
            pbHomeInitialData = new PBHomeInitialData();
            pbHomeInitialData.fromString(jsonData);
        } catch (NullPointerException ex) {
            checkAndFillInitialData();
        }
    }

    public class JavaScriptInterface {
        public Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Opens the address dialog with the page's result string, and the dialog cannot be
         * cancelled, so it closes only through its own actions.
         */
        @JavascriptInterface
        public void showAddressSelector(String result) {
            AddressListDialog addressListDialog = AddressListDialog.newInstance(fontPath, client, endpoint, result);
            addressListDialog.setCertificatePinner(null);
            addressListDialog.show(getSupportFragmentManager(), "address");
            addressListDialog.setCancelable(false);
            addressListDialog.setListener(new AddressDialogListener() {
                @Override
                public void onAddressSelected(AddressModel model) {
                    // Province "A", city "B" and address "C" become "A، B، C" with the Arabic
                    // comma, and any null part is left out.
                    String address = "";
                    if (model.getProvince() != null)
                        address += model.getProvince();
                    if (model.getCity() != null)
                        address += "، " + model.getCity();
                    if (model.getAddress() != null)
                        address += "، " + model.getAddress();

                    sendAddress(address);
                }

                @Override
                public void onLocationKeyClicked(View view) {
                    // Relays the press through EventBus to PBHomeFragment.onMessageEvent.
                    EventBus.getDefault().post(new PBHomeFragment.OnGetLocationEvent());
                }
            });
        }

        /**
         * The page's message becomes the url of an OnGetPayBoomUrl event that
         * PBHomeFragment.onUrlDetected receives.
         */
        @JavascriptInterface
        public void startPayment(String message) {
            EventBus.getDefault().post(new PBHomeFragment.OnGetPayBoomUrl(message));
        }
    }

    /**
     * Runs the page's callback on the WebView's queue; KitKat and later use evaluateJavascript,
     * and older versions load an equivalent javascript: URL.
     */
    private void sendAddress(String address) {
        // Quote the address as a JavaScript string literal so it cannot break out of the call
        final String quotedAddress = JSONObject.quote(address);
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("onPayBoomAddressSelected(" + quotedAddress + ");", null);
                } else {
                    webView.loadUrl("javascript:onPayBoomAddressSelected(" + quotedAddress + ");");
                }
            }
        });
    }
}
