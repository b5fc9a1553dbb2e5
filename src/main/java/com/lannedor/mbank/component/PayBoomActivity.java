/*
 * Opens PayBoom screens from a link: after the inherited creation, it reads the intent URI and
 * shows a PayBoomFragment. URIs with the mbank scheme go to handleSchemeUri, which uses the path
 * as a gateway; any other scheme goes to handleHttpUri, which rebuilds the URL and picks a gift or
 * vamkade fragment from the type parameter or the extras. The launch state, resource release, SMS
 * callback and two fragment display hooks are empty overrides.
 */
package com.lannedor.mbank.component;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.PayboomTransactionType;
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

import unnamed.AnalyticsTracker;
import unnamed.CustomEventData;
import unnamed.PayBoomFragment;

public class PayBoomActivity extends MainActivity {

    @Inject
    public AnalyticsTracker payBoomEventLogger;

    public PayBoomActivity() {
        // Assigned here as well as marked for injection, matching the parent's tracker field.
        payBoomEventLogger = MBankApplication.getAppComponent().getAnalyticsTracker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // An empty URI, or one without a scheme, opens no fragment.
        if (uri != null && !(uri.toString().equalsIgnoreCase(""))) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                if (!scheme.equalsIgnoreCase("mbank")) {
                    handleHttpUri(uri, getIntent().getExtras());
                } else {
                    handleSchemeUri(uri);
                }
            }
        }
    }

    public final void handleSchemeUri(Uri uri) {
        try {
            // Logging failures are swallowed so they never block opening the fragment;
            // handleHttpUri does the same.
            payBoomEventLogger.logWithLevel(EventLoggingLevel.HIGH,
                new CustomEventData("initialize_from_scheme_path", "payboom_act", uri.toString()));
        } catch (Exception e) {

        }
        String url = null;
        String redirectUrl = null;
        String type = null;
        String merchantUuid = null;
        boolean isWithoutGuarantorLoanType = false;
        // Any exception while reading parameters is swallowed, leaving every field not yet read at
        // its default.
        try {
            url = uri.getEncodedPath();
            redirectUrl = uri.getQueryParameter("redirectUrl");
            type = uri.getQueryParameter("type");
            merchantUuid = uri.getQueryParameter("uuid");
            String temp = uri.getQueryParameter("isWithoutGuarantorLoanType");
            isWithoutGuarantorLoanType = ("true").matches(temp);
        } catch (Exception e) {

        }
        String gatewayUrl = null;
        // With redirectUrl, the first and last characters of the path are dropped, otherwise only
        // the first: /abc/ with a redirect gives abc, and /abc without one also gives abc. A path
        // of length 0 or 1 leaves gatewayUrl null.
        if (redirectUrl != null && url != null && url.length() > 1)
            gatewayUrl = url.substring(1, url.length() - 1);
        else if (url != null && url.length() > 1)
            gatewayUrl = url.substring(1);

        showFragment(PayBoomFragment.newVamkadeFragment(gatewayUrl, redirectUrl, type, merchantUuid, isWithoutGuarantorLoanType));
    }

    public final void handleHttpUri(Uri uri, @Nullable Bundle extras) {
        try {
            payBoomEventLogger.logWithLevel(EventLoggingLevel.HIGH,
                new CustomEventData("initialize_from_url", "payboom_act", uri.toString()));
        } catch (Exception e) {

        }
        String url = null;
        String redirectUrl = null;
        String type = null;
        String merchantUuid = null;
        String receiverMobile = "";
        String receiverName = "";
        String receiverPeopleId = "-1";
        boolean isWithoutGuarantorLoanType = false;
        try {
            url = uri.getScheme() + "://" + uri.getHost() + uri.getEncodedPath();
            redirectUrl = uri.getQueryParameter("redirectUrl");
            type = uri.getQueryParameter("type");
            merchantUuid = uri.getQueryParameter("uuid");
            String temp = uri.getQueryParameter("isWithoutGuarantorLoanType");
            isWithoutGuarantorLoanType = temp != null && ("true").matches(temp);
            receiverPeopleId = uri.getQueryParameter("receiverPeopleId");
            receiverMobile = uri.getQueryParameter("receiverMobileNum");
            receiverName = uri.getQueryParameter("receiverName");
        } catch (Exception e) {

        }
        if (redirectUrl != null) {
            url = url.substring(0, url.length() - 1);
        }
        // GIFT_FLUTTER opens the gift receiver without a back stack, VAMKADE opens vamkade with
        // the merchant and loan flag, and other types open vamkade without them. With no type, a
        // missing extras bundle opens vamkade; otherwise a gift fragment opens without a back
        // stack, with peopleId defaulting to 0.
        if (!TextUtils.isEmpty(type)) {
            if (type.matches(PayboomTransactionType.GIFT_FLUTTER.name())) {
                showFragmentNoBackStack(PayBoomFragment.newGiftReceiverFragment(url, redirectUrl, type, receiverPeopleId, receiverName, receiverMobile));
            } else if (type.matches(PayboomTransactionType.VAMKADE.name())) {
                showFragment(PayBoomFragment.newVamkadeFragment(url, redirectUrl, type, merchantUuid, isWithoutGuarantorLoanType));
            } else
                showFragment(PayBoomFragment.newVamkadeFragment(url, redirectUrl, type, null, null));

        } else {
            if (extras == null) {
                showFragment(PayBoomFragment.newVamkadeFragment(url, redirectUrl, null, null, null));
            } else {
                showFragmentNoBackStack(PayBoomFragment.newGiftFragment(url, redirectUrl, extras.getLong
                    ("peopleId", 0), extras.getString("name"),
                    extras.getString("mobile")));
            }
        }
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void handleLaunchState() {
    }

    @Override
    public int getHomeIcon() {
        return 0;
    }

    @Override
    public void onSmsReceived() {
    }

    @Override
    public void showFragmentInTransaction(Fragment frg, FragmentTransaction ft) {
    }

    @Override
    public void showFragmentPopping(Fragment frg, boolean popping) {
    }
}
