package com.veldetor.payboom.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.veldetor.payboom.PBLibErrorCodes;
import com.veldetor.payboom.PayBoomListener;
import com.veldetor.payboom.R;
import com.veldetor.payboom.models.ErrorModel;
import com.veldetor.payboom.models.LoginOrRegisterRequest;
import com.veldetor.payboom.models.LoginOrRegisterResponse;
import com.veldetor.payboom.models.MerchantQRInfo;
import com.veldetor.payboom.models.PaymentRequest;
import com.veldetor.payboom.models.PaymentResponse;
import com.veldetor.payboom.models.PromotionsResponse;
import com.veldetor.payboom.models.SendInvoiceRequest;
import com.veldetor.payboom.models.SendInvoiceResponse;
import com.veldetor.payboom.webservice.ServiceHelper;
import java.net.HttpURLConnection;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * PayBoom's counterpart of TpCore: login, merchant lookup, invoice and payment. Every result is
 * reported through PayBoomListener. The session is kept in pbHomeInitialData and mirrored to
 * shared preferences.
 */
public class PBCore<T extends PBInitialData> implements IPBLocalListener {

    public static final String INVALID_TOKEN = "403-2";
    private static final int LAST_VERSION_TOKEN = 2;
    private static final String COMPONENT_VERSION = "2.4.8";

    private T pbInit;
    private PBHomeInitialData pbHomeInitialData;
    private Context mContext;
    private PayBoomListener payBoomListener;
    private GetPromotionInterface getPromotionInterface;
    private SendInvoiceRequest invoiceRequest;
    private SendInvoiceResponse invoiceResponse;

    private PBCore(T pbInit, Context context, PayBoomListener payBoomListener) {
        this.pbInit = pbInit;
        this.mContext = context;
        this.payBoomListener = payBoomListener;
        checkAndFillInitialData();

        if (pbHomeInitialData.getToken() != null) {
            // A saved session from an older token version is discarded and renewed.
            if (pbHomeInitialData.getVersion() < LAST_VERSION_TOKEN) {
                clearComponentData(context);
                startLogin();
            } else {
                payBoomListener.onRegisteredBefore();
            }
        } else if (pbInit.getToken() != null && pbInit.getAccountId() != null && pbInit.getAccountId() != 0) {
            // Adopts the host session, stamped with the current version.
            pbHomeInitialData = new PBHomeInitialData(pbInit.getPublicKey(), pbInit.getDeviceId(),
                    pbInit.getToken(), pbInit.getFirstName(), pbInit.getLastName(), LAST_VERSION_TOKEN,
                    pbInit.getAccountId());
            reSaveInitialData();
        } else {
            startLogin();
        }
    }

    private ServiceHelper service() {
        return ServiceHelper.getInstance(pbInit.getEndpoint(), pbInit.getCertificatePinner(),
                pbHomeInitialData.getToken(), pbInit.getClient(), pbHomeInitialData.getDeviceId());
    }

    /**
     * Reports the server's error body, wiping the saved session on an invalid token.
     */
    private void reportError(int code, Response<?> response, String fallback) {
        try {
            ErrorModel errorModel = new Gson().fromJson(response.errorBody().charStream(), ErrorModel.class);
            if (errorModel.errorCode.equals(INVALID_TOKEN)) {
                clearComponentData(mContext);
                pbHomeInitialData = new PBHomeInitialData();
                if (code != PBLibErrorCodes.ERROR_IN_REGISTER)
                    startLogin();
            }
            payBoomListener.onError(code, errorModel.errorMessages.get(0), errorModel.displayMessage);
        } catch (Exception e) {
            payBoomListener.onError(code, "Error", fallback);
        }
    }

    private Callback<MerchantQRInfo> merchantCallback() {
        return new Callback<MerchantQRInfo>() {
            @Override
            public void onResponse(Call<MerchantQRInfo> call, Response<MerchantQRInfo> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    payBoomListener.onGetMerchantAndInvoiceInfo(response.body());
                } else {
                    reportError(PBLibErrorCodes.ERROR_MERCHANT_QR_FAILED, response, mContext.getString(R.string.tpComponent_error_merchant_info));
                }
            }

            @Override
            public void onFailure(Call<MerchantQRInfo> call, Throwable t) {
                payBoomListener.onError(PBLibErrorCodes.ERROR_MERCHANT_QR_FAILED, t.getMessage(), mContext.getString(R.string.tpComponent_error_merchant_info));
            }
        };
    }

    public void getMerchantInfo(String qrContent) {
        service().merchantQRInfo(qrContent).enqueue(merchantCallback());
    }

    public void getMerchantInfoByCode(String merchantCode) {
        service().merchantQRInfoByCode(merchantCode).enqueue(merchantCallback());
    }

    public void getOfferPromotionFromServer() {
        // With no session yet this does nothing.
        if (pbHomeInitialData.getToken() != null)
            getOfferPromotion();
    }

    private void getOfferPromotion() {
        service().getOfferPromotion(COMPONENT_VERSION).enqueue(new Callback<PromotionsResponse>() {
            @Override
            public void onResponse(Call<PromotionsResponse> call, Response<PromotionsResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    payBoomListener.onGetOfferPromotion(response.body().data);
                } else {
                    reportError(PBLibErrorCodes.ERROR_IN_GET_OFFER_PROMOTION, response, mContext.getString(R.string.tpComponent_error_in_get_promotions));
                }
            }

            @Override
            public void onFailure(Call<PromotionsResponse> call, Throwable t) {
                payBoomListener.onError(PBLibErrorCodes.ERROR_IN_GET_OFFER_PROMOTION, t.getMessage(), mContext.getString(R.string.tpComponent_error_in_get_promotions));
            }
        });
    }

    /**
     * Sends the invoice for the merchant and amount. The host gets onCreateInvoiceSuccessfully and
     * then pays it with startPayment.
     */
    public void createInvoiceByClient(MerchantQRInfo merchantQRInfo, Long amount, String description) {
        // The amount must be strictly greater than 100.
        if (amount == null || amount <= 100) {
            payBoomListener.onError(PBLibErrorCodes.ERROR_CREATE_INVOICE, "Amount Less Than 100", mContext.getString(R.string.tpComponent_error_in_amount_less_100));
            return;
        }
        // Reference made from device id and millisecond time.
        String ref = pbHomeInitialData.getDeviceId() + "-" + System.currentTimeMillis();
        final SendInvoiceRequest request = new SendInvoiceRequest(amount, amount, merchantQRInfo.getMerchantId(),
                merchantQRInfo.getMerchantAccountId(), new ArrayList<Long>(), new ArrayList<Long>(), ref,
                pbInit.getMobileNumber(), merchantQRInfo.getExternalPaymentRef(), pbHomeInitialData.getDeviceId(),
                description, null);
        service().sendInvoice(request).enqueue(new Callback<SendInvoiceResponse>() {
            @Override
            public void onResponse(Call<SendInvoiceResponse> call, Response<SendInvoiceResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    invoiceRequest = request;
                    invoiceResponse = response.body();
                    payBoomListener.onCreateInvoiceSuccessfully(response);
                } else {
                    reportError(PBLibErrorCodes.ERROR_CREATE_INVOICE, response, mContext.getString(R.string.tpComponent_error_in_factor));
                }
            }

            @Override
            public void onFailure(Call<SendInvoiceResponse> call, Throwable t) {
                payBoomListener.onError(PBLibErrorCodes.ERROR_CREATE_INVOICE, t.getMessage(), mContext.getString(R.string.tpComponent_error_in_factor));
            }
        });
    }

    /**
     * Pays the invoice sent last by createInvoiceByClient.
     */
    public void startPayment(MerchantQRInfo merchantQRInfo, Long amount, String cardNumber, String dynamicPass,
                             String cvv2, String expireMonth, String expireYear, String description) {
        if (invoiceRequest == null || invoiceResponse == null || amount == null) {
            payBoomListener.onError(PBLibErrorCodes.ERROR_CREATE_INVOICE, "An Error In create Invoice", mContext.getString(R.string.tpComponent_error_in_input));
            return;
        }
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setAmount(invoiceRequest.getPayableAmount());
        paymentRequest.setPaymentReference(invoiceResponse.getPaymentRef());
        paymentRequest.setRecipientAccountId(invoiceRequest.getMerchantAccountId());
        paymentRequest.setSensitiveDataModel(new PaymentRequest.PaymentRequestSensitiveData(cardNumber, dynamicPass,
                cvv2, expireYear, expireMonth, amount, invoiceRequest.getMerchantAccountId(),
                invoiceResponse.getPaymentRef()), pbHomeInitialData.getPublicKey());
        service().payment(paymentRequest).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    // Status 1 is success; any other status is a decline that carries its reference.
                    if (response.body().getStatus() == 1) {
                        payBoomListener.onPaymentSuccessfully(response.body().getPaymentReference());
                    } else {
                        payBoomListener.onPaymentFailed(response.body().getDisplayMessage(), response.body().getPaymentReference());
                    }
                } else {
                    try {
                        PaymentResponse paymentResponse = new Gson().fromJson(response.errorBody().charStream(), PaymentResponse.class);
                        payBoomListener.onPaymentError(paymentResponse.getDisplayMessage(), paymentResponse.getPaymentReference());
                    } catch (Exception e) {
                        payBoomListener.onError(PBLibErrorCodes.ERROR_PAYMENT, "Error", mContext.getString(R.string.tpComponent_error_in_payment));
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                payBoomListener.onError(PBLibErrorCodes.ERROR_PAYMENT, "Error", mContext.getString(R.string.tpComponent_error_in_payment));
            }
        });
    }

    /**
     * Registers or logs in with the host's identity and the device identifiers.
     */
    private void startLogin() {
        String deviceID;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressLint("HardwareIds") String imei = tm.getDeviceId();
            deviceID = imei;
        } catch (SecurityException e) {
            deviceID = "SecurityException";
        }
        String deviceOsId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        LoginOrRegisterRequest register = new LoginOrRegisterRequest(pbInit.getMobileNumber(),
                pbInit.getFirstName(), pbInit.getLastName(), deviceOsId, pbInit.getClient(),
                deviceID, Build.MODEL, "" + Build.VERSION.SDK_INT, COMPONENT_VERSION, "" + Build.SERIAL, false);
        ServiceHelper.getInstance(pbInit.getEndpoint(), pbInit.getCertificatePinner(), null, pbInit.getClient(), "")
                .loginRegister(register).enqueue(new Callback<LoginOrRegisterResponse>() {
            @Override
            public void onResponse(Call<LoginOrRegisterResponse> call, Response<LoginOrRegisterResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    final long accountId = response.body().getAccountId();
                    pbHomeInitialData = new PBHomeInitialData(response.body().getPublicKey(),
                            response.body().getDeviceId(), response.body().getToken(), pbInit.getFirstName(),
                            pbInit.getLastName(), LAST_VERSION_TOKEN, accountId);
                    // Saves the session before anyone is notified, so later calls find the token.
                    reSaveInitialData();
                    payBoomListener.onToken(pbHomeInitialData.getToken());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getPromotionInterface != null)
                                getPromotionInterface.onReadyToGetPromotions();
                            payBoomListener.onAccountId(accountId);
                        }
                    }, 400);
                } else {
                    reportError(PBLibErrorCodes.ERROR_IN_REGISTER, response, mContext.getString(R.string.tpComponent_error_login_register));
                }
            }

            @Override
            public void onFailure(Call<LoginOrRegisterResponse> call, Throwable t) {
                payBoomListener.onError(PBLibErrorCodes.ERROR_IN_REGISTER, t.getMessage(), mContext.getString(R.string.tpComponent_error_login_register));
            }
        });
    }

    private void checkAndFillInitialData() {
        pbHomeInitialData = new PBHomeInitialData();
        String string = PreferenceManager.getDefaultSharedPreferences(mContext).getString(PBHomeInitialData.INITIAL_DATA, "");
        if (!string.equals(""))
            pbHomeInitialData.fromString(string);
    }

    private void reSaveInitialData() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PBHomeInitialData.INITIAL_DATA, pbHomeInitialData.toString()).apply();
    }

    /**
     * Removes the saved session, the cookies and the WebView cache.
     */
    public static void clearComponentData(Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PBHomeInitialData.INITIAL_DATA).apply();
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            new WebView(context).clearCache(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Call<PromotionsResponse> getPromotions() {
        // Sends the host's last known latitude, longitude, time and accuracy.
        return service().getPromotions(COMPONENT_VERSION, 1, 20, pbInit.getLatitude(),
                pbInit.getLongitude(), pbInit.getLocationTime(), pbInit.getAccuracy());
    }

    /**
     * Constructing this builds the core, which may start a login request straight away.
     */
    public static class CoreFactory<T extends PBInitialData> {

        private PBCore<T> pbCore;
        private T pbInit;

        public CoreFactory(T initialData, Context context, @NonNull PayBoomListener payBoomListener) {
            this.pbInit = initialData;
            pbCore = new PBCore<>(initialData, context, payBoomListener);
        }

        public IPBLocalListener getPbCoreListener() {
            return pbCore;
        }

        public PBCore<T> getPbPaymentListener() {
            return pbCore;
        }

        public PayBoomListener getPbCoreExternalListener() {
            return pbCore.payBoomListener;
        }

        public void callScanClicked(View v) {
            pbCore.payBoomListener.onScanKeyClicked(v);
        }

        public T getTpInit() {
            return pbInit;
        }

        /**
         * Set this before login finishes to be signalled when a session becomes ready.
         */
        public void setGetPromotionInterface(GetPromotionInterface getPromotionInterface) {
            pbCore.getPromotionInterface = getPromotionInterface;
        }

        public void checkDataToGetPromotions() {
            if (pbCore.pbHomeInitialData.getToken() != null && pbCore.getPromotionInterface != null) {
                pbCore.getPromotionInterface.onReadyToGetPromotions();
            }
        }
    }
}
