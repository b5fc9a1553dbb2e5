/*
 * Runs the payment flow against the server through ServiceHelper and reports results and errors to
 * a PayBoomListener. On construction it restores the stored session from default shared
 * preferences, then keeps it, adopts the host's token, or starts a login that stores a new one.
 * Every request is built from the host's endpoint, pinner and client plus the session's token and
 * device id, so the token is null until a session is restored, adopted or obtained by login. A
 * payment is two chained calls: an invoice is sent first, and its payment reference feeds the
 * payment request. CoreFactory builds the core and hands it out under its interfaces.
 */
package com.veldetor.payboom.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.veldetor.payboom.PayBoomListener;
import com.veldetor.payboom.R;
import com.veldetor.payboom.models.ErrorModel;
import com.veldetor.payboom.models.LocationEvent;
import com.veldetor.payboom.models.LoginOrRegisterRequest;
import com.veldetor.payboom.models.LoginOrRegisterResponse;
import com.veldetor.payboom.models.MerchantQRInfo;
import com.veldetor.payboom.models.PaymentRequest;
import com.veldetor.payboom.models.PaymentResponse;
import com.veldetor.payboom.models.PromotionsResponse;
import com.veldetor.payboom.models.SendInvoiceRequest;
import com.veldetor.payboom.models.SendInvoiceResponse;
import com.veldetor.payboom.webservice.ServiceHelper;
import com.google.gson.Gson;
import com.veldetor.payboom.TPLibErrorCodes;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class TpCore<T extends TPInitialData> implements ITPLocalListener, Serializable {

    /**
     * An error body carrying this code makes the handlers delete the stored session, so the next
     * core built starts without it.
     */
    public static final String INVALID_TOKEN = "403-2";
    /**
     * Stamped on each session stored by this class; stored sessions with a lower value are thrown
     * away at construction.
     */
    private static final int LAST_VERSION_TOKEN = 2;

    private T tpInit;
    /**
     * Never null after construction; replaced when a host token is adopted or a login succeeds.
     */
    private TPHomeInitialData tpHomeInitialData;
    private Context mContext;
    private PayBoomListener payBoomListener;
    /**
     * Set through CoreFactory; told after a login succeeds or when CoreFactory finds a token.
     */
    private GetPromotionInterface getPromotionInterface;

    /**
     * Chooses the session source in this order: a stored token, unless the host passes account id
     * 0; then the host's token; else login. Example: stored token with version 1 and host account
     * id 5 clears the data and logs in. Host account id 0 with a host token also logs in, and no
     * stored or host token logs in.
     */
    private TpCore(T tpInit, Context context, PayBoomListener payBoomListener) {
        this.tpInit = tpInit;
        this.payBoomListener = payBoomListener;
        this.mContext = context;
        // Must run first, because the checks below read the tpHomeInitialData it creates.
        checkAndFillInitialData();

        if (tpHomeInitialData != null && tpHomeInitialData.getToken() != null &&
                !(tpInit != null && tpInit.getAccountId() != null && tpInit.getAccountId() == 0)) {
            // saved data from an older token version must be discarded and renewed
            if (tpHomeInitialData.getVersion() < LAST_VERSION_TOKEN) {
                // Removes the stored session, cookies and WebView cache before the new login
                // stores a fresh session.
                clearComponentData(context);
                startLogin();
            }
        } else if (tpInit.getToken() != null) {
            // A host token with no account id, or account id 0, still goes through login.
            if (tpInit.getAccountId() == null || tpInit.getAccountId() == 0) {
                startLogin();
            } else {
                // Adopts the host's session and stamps it with the current version, so the next
                // start keeps it instead of discarding it.
                tpHomeInitialData = new TPHomeInitialData(tpInit.getPublicKey(),
                        tpInit.getDeviceId(), tpInit.getToken(), tpInit.getFirstName(), tpInit.getLastName(),
                        LAST_VERSION_TOKEN, tpInit.getAccountId());
                reSaveInitialData();
            }
        } else {
            // No usable stored or host token: register or log in with the device details.
            startLogin();
        }
    }

    @Override
    public void locationSelected(Location location) {
        // Nothing is returned; subscribers of the default EventBus receive the location as a
        // LocationEvent.
        LocationEvent locationEvent = new LocationEvent();
        locationEvent.setLocation(location);
        EventBus.getDefault().post(locationEvent);
    }


    public PayBoomListener getPayBoomListener() {
        return payBoomListener;
    }

    @Override
    public void getMerchantInfo(String qrContent) {
        // Uses the session token and device id, so a session must exist; with a null token the
        // request goes out without one.
        Call<MerchantQRInfo> call = ServiceHelper
                .getInstance(tpInit.getEndpoint(), tpInit.getCertificatePinner(),
                        tpHomeInitialData.getToken(), tpInit.getClient(), tpHomeInitialData.getDeviceId())
                .merchantQRInfo(qrContent);
        call.enqueue(new Callback<MerchantQRInfo>() {
            @Override
            public void onResponse(Call<MerchantQRInfo> call, Response<MerchantQRInfo> response) {
                // Success needs both HTTP 200 and a body; anything else is handled as an error
                // body.
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    payBoomListener.onGetMerchantAndInvoiceInfo(response.body());
                } else {
                    try {
                        // A missing error body, bad JSON, a null code or an empty message list
                        // throws here and lands in the generic message below.
                        ErrorModel errorModel = new Gson().fromJson(response.errorBody().charStream(), ErrorModel.class);

                        if (errorModel.errorCode.equals(INVALID_TOKEN)) {
                            clearComponentData(mContext);
                        }
                        // Only the first technical message is passed on, together with the
                        // server's display message.
                        payBoomListener.onError(TPLibErrorCodes.ERROR_MERCHANT_QR_FAILED, errorModel.errorMessages.get(0), errorModel.displayMessage);

                    } catch (Exception e) {
                        payBoomListener.onError(TPLibErrorCodes.ERROR_MERCHANT_QR_FAILED, "Error", mContext.getString(R.string.tpComponent_error_merchant_info));
                    }
                }
            }

            @Override
            public void onFailure(Call<MerchantQRInfo> call, Throwable t) {
                // Network or conversion failure; the throwable's message becomes the technical
                // text.
                payBoomListener.onError(TPLibErrorCodes.ERROR_MERCHANT_QR_FAILED, t.getMessage(), mContext.getString(R.string.tpComponent_error_merchant_info));
            }
        });
    }


    @Override
    public void getOfferPromotionFromServer() {
        // Without a session token this does nothing and reports no error.
        if (tpHomeInitialData != null && tpHomeInitialData.getToken() != null)
            getOfferPromotion();
    }

    @Override
    public void getSavedAccountId() {
        // Reports only when a token exists and the id is nonzero; otherwise the listener hears
        // nothing.
        if (tpHomeInitialData != null && tpHomeInitialData.getToken() != null &&
                tpHomeInitialData.getAccountId() != 0)
            payBoomListener.onAccountId(tpHomeInitialData.getAccountId());
    }


    @Override
    public void getMerchantInfoByCode(String merchantCode) {
        // Same handling as getMerchantInfo; only the lookup call differs, taking a merchant code
        // instead of QR content.
        Call<MerchantQRInfo> call = ServiceHelper
                .getInstance(tpInit.getEndpoint(), tpInit.getCertificatePinner(),
                        tpHomeInitialData.getToken(), tpInit.getClient(), tpHomeInitialData.getDeviceId())
                .merchantQRInfoByCode(merchantCode);
        call.enqueue(new Callback<MerchantQRInfo>() {
            @Override
            public void onResponse(Call<MerchantQRInfo> call, Response<MerchantQRInfo> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    payBoomListener.onGetMerchantAndInvoiceInfo(response.body());
                } else {
                    try {
                        ErrorModel errorModel = new Gson().fromJson(response.errorBody().charStream(), ErrorModel.class);

                        if (errorModel.errorCode.equals(INVALID_TOKEN)) {
                            clearComponentData(mContext);
                        }
                        payBoomListener.onError(TPLibErrorCodes.ERROR_MERCHANT_QR_FAILED, errorModel.errorMessages.get(0), errorModel.displayMessage);

                    } catch (Exception e) {
                        payBoomListener.onError(TPLibErrorCodes.ERROR_MERCHANT_QR_FAILED, "Error", mContext.getString(R.string.tpComponent_error_merchant_info));
                    }
                }
            }

            @Override
            public void onFailure(Call<MerchantQRInfo> call, Throwable t) {
                payBoomListener.onError(TPLibErrorCodes.ERROR_MERCHANT_QR_FAILED, t.getMessage(), mContext.getString(R.string.tpComponent_error_merchant_info));
            }
        });
    }


    @Override
    public void startPayment(MerchantQRInfo merchantQRInfo, Long amount, String cardNumber, String dynamicPass
            , String cvv2, String expireMonth, String expireYear, String description) {

        // Step one builds the invoice locally; it returns null only when the amount check fails,
        // which has already reported its own error.
        SendInvoiceRequest sendInvoiceRequest = createInvoice(merchantQRInfo, amount, description);
        if (sendInvoiceRequest != null)
            createInvoice(sendInvoiceRequest, amount, cardNumber, dynamicPass, cvv2, expireMonth, expireYear);
        else {
            payBoomListener.onError(TPLibErrorCodes.ERROR_CREATE_INVOICE, "An Error In create Invoice", mContext.getString(R.string.tpComponent_error_in_input));
        }
    }

    /**
     * Builds the invoice without any network call; amount must not be null, since it is unboxed in
     * the comparison.
     */
    private SendInvoiceRequest createInvoice(MerchantQRInfo merchantQRInfo, Long amount, String description) {

        // Only amounts strictly above 100 pass: 101 builds a request, while 100 reports
        // ERROR_CREATE_INVOICE and returns null.
        if (amount > 100) {
            long dateTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateTime);
            // Reference is device id, a dash and epoch milliseconds; device id d1 at 1234 ms gives
            // d1-1234.
            String ref = tpHomeInitialData.getDeviceId() + "-" + String.valueOf(dateTime);

            // The amount fills both amount arguments; the payment step later reads it back through
            // getPayableAmount.
            return new SendInvoiceRequest(amount, amount, merchantQRInfo.getMerchantId(),
                    merchantQRInfo.getMerchantAccountId(), new ArrayList<>(),
                    new ArrayList<>(), ref, tpInit.getMobileNumber(), merchantQRInfo.getExternalPaymentRef(),
                    tpHomeInitialData.getDeviceId(), description, null);
        } else {
            payBoomListener.onError(TPLibErrorCodes.ERROR_CREATE_INVOICE, "Amount Less Than 100", mContext.getString(R.string.tpComponent_error_in_amount_less_100));
            return null;
        }
    }


    /**
     * Step two sends the invoice and, on success, passes it with the server's response and the
     * card details to the final payment step. The parameters are final because the anonymous
     * callback captures them.
     */
    private void createInvoice(final SendInvoiceRequest sendInvoiceRequest, final Long amount, final String cardNumber, final String dynamicPass
            , final String cvv2, final String expireMonth, final String expireYear) {
        Call<SendInvoiceResponse> sendInvoice = ServiceHelper
                .getInstance(tpInit.getEndpoint(), tpInit.getCertificatePinner(),
                        tpHomeInitialData.getToken(), tpInit.getClient(), tpHomeInitialData.getDeviceId())
                .sendInvoice(sendInvoiceRequest);
        sendInvoice.enqueue(new Callback<SendInvoiceResponse>() {
            @Override
            public void onResponse(Call<SendInvoiceResponse> call, Response<SendInvoiceResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    // The card details reach the server only here, after the invoice has been
                    // accepted.
                    startPayment(sendInvoiceRequest, response.body(), amount, cardNumber, dynamicPass, cvv2, expireMonth, expireYear);
                } else {
                    try {
                        ErrorModel errorModel = new Gson().fromJson(response.errorBody().charStream(), ErrorModel.class);

                        payBoomListener.onError(TPLibErrorCodes.ERROR_CREATE_INVOICE, errorModel.errorMessages.get(0), errorModel.displayMessage);

                        if (errorModel.errorCode.equals(INVALID_TOKEN)) {
                            clearComponentData(mContext);
                        }

                    } catch (Exception e) {
                        payBoomListener.onError(TPLibErrorCodes.ERROR_CREATE_INVOICE, "Error In Create Invoice", mContext.getString(R.string.tpComponent_error_in_factor));
                    }
                }
            }

            @Override
            public void onFailure(Call<SendInvoiceResponse> call, Throwable t) {
                payBoomListener.onError(TPLibErrorCodes.ERROR_CREATE_INVOICE, t.getMessage(), mContext.getString(R.string.tpComponent_error_in_factor));
            }
        });
    }

    /**
     * Step three builds the payment from the invoice request (payable amount, merchant account)
     * and the invoice response (payment reference).
     */
    private void startPayment(SendInvoiceRequest sendInvoiceRequest, SendInvoiceResponse sendInvoiceResponse,
                              final Long amount, final String cardNumber, final String dynamicPass, final String cvv2, final String expireMonth
            , final String expireYear) {

        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setAmount(sendInvoiceRequest.getPayableAmount());
        paymentRequest.setPaymentReference(sendInvoiceResponse.getPaymentRef());
        paymentRequest.setRecipientAccountId(sendInvoiceRequest.getMerchantAccountId());

        // Card details, amount, merchant account and payment reference go into a separate
        // sensitive-data model rather than the plain fields.
        PaymentRequest.PaymentRequestSensitiveData paymentSensitiveData =
                new PaymentRequest.PaymentRequestSensitiveData(cardNumber, dynamicPass, cvv2,
                        expireYear, expireMonth, amount, sendInvoiceRequest.getMerchantAccountId(),
                        sendInvoiceResponse.getPaymentRef());
        // The session public key is handed over with that model; a session without a key passes
        // null.
        paymentRequest.setSensitiveDataModel(paymentSensitiveData, tpHomeInitialData.getPublicKey());
        Call<PaymentResponse> callPayment = ServiceHelper
                .getInstance(tpInit.getEndpoint(), tpInit.getCertificatePinner(),
                        tpHomeInitialData.getToken(), tpInit.getClient(), tpHomeInitialData.getDeviceId())
                .payment(paymentRequest);
        callPayment.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    // HTTP 200 alone is not success: status 1 means paid, and any other status is
                    // reported as a failed payment with its reference.
                    if (response.body().getStatus() == 1) {

                        payBoomListener.onPaymentSuccessfully(response.body().getPaymentReference());
                    } else {
                        payBoomListener.onPaymentFailed(response.body().getDisplayMessage(), response.body().getPaymentReference());
                    }
                } else {
                    // Declared outside the try so the fallback below can parse the same text,
                    // since the error body can be read only once.
                    String errorBody = null;
                    try {
                        // The error body is read once. A body carrying an error code is handled as
                        // an ErrorModel; any other body is tried as a PaymentResponse.
                        errorBody = response.errorBody().string();
                        ErrorModel errorProbe = new Gson().fromJson(errorBody, ErrorModel.class);
                        if (errorProbe != null && errorProbe.errorCode != null) {
                            // Throwing sends coded errors to the catch, which parses the same text
                            // as an ErrorModel.
                            throw new IllegalStateException(errorProbe.errorCode);
                        }
                        // A body without an error code is taken as a payment result and reported
                        // through onPaymentError with its reference.
                        PaymentResponse paymentResponse = new Gson().fromJson(errorBody, PaymentResponse.class);
                        payBoomListener.onPaymentError(paymentResponse.getDisplayMessage(), paymentResponse.getPaymentReference());
                    } catch (Exception e) {
                        try {
                            // If reading the body failed, errorBody is still null, Gson returns
                            // null, and the dereference falls through to the generic message.
                            ErrorModel errorModel = new Gson().fromJson(errorBody, ErrorModel.class);

                            if (errorModel.errorCode.equals(INVALID_TOKEN)) {
                                clearComponentData(mContext);
                            }
                            payBoomListener.onError(TPLibErrorCodes.ERROR_PAYMENT, errorModel.errorMessages.get(0), errorModel.displayMessage);

                        } catch (Exception e1) {
                            payBoomListener.onError(TPLibErrorCodes.ERROR_PAYMENT, "Error", mContext.getString(R.string.tpComponent_error_in_payment));

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                // Unlike the other failure handlers, the throwable's message is not passed on.
                payBoomListener.onError(TPLibErrorCodes.ERROR_PAYMENT, "Error", mContext.getString(R.string.tpComponent_error_in_payment));

            }
        });

    }


    /**
     * Unlike getOfferPromotionFromServer, this does no token check; it reads the session token
     * directly.
     */
    public void getOfferPromotion() {
        ServiceHelper.getInstance(tpInit.getEndpoint(), tpInit.getCertificatePinner(),
                tpHomeInitialData.getToken(), tpInit.getClient(), tpHomeInitialData.getDeviceId())
                .getOfferPromotion("2.4.8").enqueue(new Callback<PromotionsResponse>() {
            @Override
            public void onResponse(Call<PromotionsResponse> call, Response<PromotionsResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    // Only the response's data field reaches the listener.
                    payBoomListener.onGetOfferPromotion(response.body().data);
                } else {
                    // No error body is parsed here; every failure reports the same code and
                    // message.
                    payBoomListener.onError(TPLibErrorCodes.ERROR_IN_GET_OFFER_PROMOTION, "Error", mContext.getString(R.string.tpComponent_error_in_payment));
                }
            }

            @Override
            public void onFailure(Call<PromotionsResponse> call, Throwable t) {
                payBoomListener.onError(TPLibErrorCodes.ERROR_IN_GET_OFFER_PROMOTION, "Error", mContext.getString(R.string.tpComponent_error_in_payment));
            }
        });
    }


    /**
     * Gathers device details and calls the login/register service without a token; on success it
     * builds, stores and announces a new session.
     */
    private void startLogin() {
        String deviceID, deviceModel, deviceOsId, deviceOsVersion, deviceSerial;

        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; without it the SecurityException
            // branch puts a fixed marker string in place of the id.
            @SuppressLint("HardwareIds") String imei = tm.getDeviceId();
            deviceID = imei;
        } catch (SecurityException e) {
            deviceID = "SecurityException";
            e.printStackTrace();
        }
        deviceModel = Build.MODEL;
        deviceOsId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        deviceOsVersion = "" + Build.VERSION.SDK_INT;
        deviceSerial = "" + Build.SERIAL;

        LoginOrRegisterRequest register = new LoginOrRegisterRequest(tpInit.getMobileNumber(),
                tpInit.getFirstName(), tpInit.getLastName(), deviceOsId, tpInit.getClient(),
                deviceID, deviceModel, deviceOsVersion, "2.4.8", deviceSerial, false);
        ServiceHelper
                .getInstance(tpInit.getEndpoint(), tpInit.getCertificatePinner(), null, tpInit.getClient(), "")
                .loginRegister(register).enqueue(new Callback<LoginOrRegisterResponse>() {
            @Override
            public void onResponse(Call<LoginOrRegisterResponse> call, Response<LoginOrRegisterResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    // Copied to a final local so the delayed runnable can use it.
                    final long accountId = response.body().getAccountId();
                    // Names come from the host, not the response, and the current version is
                    // stamped so the next start keeps this session.
                    tpHomeInitialData = new TPHomeInitialData(response.body().getPublicKey(),
                            response.body().getDeviceId(), response.body().getToken(), tpInit.getFirstName(),
                            tpInit.getLastName(), LAST_VERSION_TOKEN, accountId);
                    reSaveInitialData();
                    // The Handler binds to the calling thread's looper. Retrofit on Android
                    // delivers callbacks on the main thread, so the runnable runs there 400 ms
                    // after the session is stored.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Promotions are signalled before the account id is reported; without
                            // an interface only the account id goes out.
                            if (getPromotionInterface != null)
                                getPromotionInterface.onReadyToGetPromotions();

                            payBoomListener.onAccountId(accountId);
                        }
                    }, 400);

                } else {
                    try {
                        ErrorModel errorModel = new Gson().fromJson(response.errorBody().charStream(), ErrorModel.class);

                        // Clearing here removes any older stored session as well.
                        if (errorModel.errorCode.equals(INVALID_TOKEN)) {
                            clearComponentData(mContext);
                        }
                        payBoomListener.onError(TPLibErrorCodes.ERROR_IN_REGISTER, errorModel.errorMessages.get(0), errorModel.displayMessage);

                    } catch (Exception e) {
                        payBoomListener.onError(TPLibErrorCodes.ERROR_IN_REGISTER, "Error in Login Register", mContext.getString(R.string.tpComponent_error_login_register));

                    }
                }
            }

            @Override
            public void onFailure(Call<LoginOrRegisterResponse> call, Throwable t) {
                payBoomListener.onError(TPLibErrorCodes.ERROR_IN_REGISTER, t.getMessage(), mContext.getString(R.string.tpComponent_error_login_register));

            }
        });
    }

    /**
     * tpHomeInitialData is set to a new instance before anything that can throw, so a stored
     * string that is missing or does not parse leaves an empty session with a null token.
     */
    public void checkAndFillInitialData() {

        try {
            tpHomeInitialData = new TPHomeInitialData();
            String string = PreferenceManager.getDefaultSharedPreferences(mContext).getString(TPHomeInitialData.INITIAL_DATA, "");
            // An empty string is the default for a missing key and means nothing was stored.
            if (!string.equals(""))
                tpHomeInitialData.fromString(string);
        } catch (NullPointerException e) {
            // On a NullPointerException the whole read starts again.
            checkAndFillInitialData();
        }
    }

    /**
     * Overwrites the stored JSON with the current session; apply() writes in the background and
     * does not report failure.
     */
    public void reSaveInitialData() {
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putString(TPHomeInitialData.INITIAL_DATA, tpHomeInitialData.toString());
            editor.apply();
        } catch (NullPointerException e) {
            reSaveInitialData();
        }
    }

    /**
     * Static, so it needs only a Context; it removes the stored session, cookies and WebView
     * cache, while a core's in-memory session stays as it was.
     */
    public static void clearComponentData(Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(TPHomeInitialData.INITIAL_DATA).apply();
            clearCookies(context);
            // A new WebView is made only to call clearCache(true), which also drops the cache
            // files on disk; creating it needs a thread that may create views.
            WebView webView = new WebView(context);
            webView.clearCache(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    private static void clearCookies(Context context) {
        // API 22 and up clear through CookieManager alone; older versions wrap the removal in
        // CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }


    @Override
    public Call<PromotionsResponse> getPromotions() {
        return ServiceHelper.getInstance(tpInit.getEndpoint(), tpInit.getCertificatePinner(),
                tpHomeInitialData.getToken(), tpInit.getClient(), tpHomeInitialData.getDeviceId())
                .getPromotions("2.4.8", 1, 20, tpInit.getLatitude(),
                        tpInit.getLongitude(), tpInit.getLocationTime(), tpInit.getAccuracy());
    }

    /**
     * Builds the core in its constructor and exposes it under its interfaces, plus its listener,
     * its promotion hook and the host data.
     */
    public static class CoreFactory<T extends TPInitialData> implements Serializable {

        private TpCore tpCore;
        private T tpInit;

        public CoreFactory(T initialData, Context context, @NonNull PayBoomListener payBoomListener) {
            this.tpInit = initialData;
            tpCore = new TpCore<>(tpInit, context, payBoomListener);
        }

        public ITPLocalListener getTpCoreListener() {
            return tpCore;
        }

        /**
         * Same object as getTpCoreListener, returned under the narrower interface.
         */
        public ITPPaymentListener getTpPaymentListener() {
            return tpCore;
        }

        /**
         * Passes a scan-key click from the view on to the host listener.
         */
        public void callScanClicked(View v) {
            tpCore.payBoomListener.onScanKeyClicked(v);
        }

        public T getTpInit() {
            return tpInit;
        }

        public PayBoomListener getTpCoreExternalListener() {
            return tpCore.getPayBoomListener();
        }

        public void setGetPromotionInterface(GetPromotionInterface getPromotionInterface) {
            tpCore.getPromotionInterface = getPromotionInterface;
        }


        /**
         * Covers the case where the interface is set after login's delayed signal has gone, or
         * where a stored session needed no login. Nothing happens unless both a token and an
         * interface exist.
         */
        public void checkDataToGetPromotions() {
            if (tpCore.tpHomeInitialData.getToken() != null &&
                    tpCore.getPromotionInterface != null) {
                tpCore.getPromotionInterface.onReadyToGetPromotions();
            }
        }
    }
}
