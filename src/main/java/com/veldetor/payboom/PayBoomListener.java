package com.veldetor.payboom;

import android.view.View;

import com.veldetor.payboom.models.MerchantQRInfo;
import com.veldetor.payboom.models.Promotion;
import com.veldetor.payboom.models.SendInvoiceResponse;

import java.util.List;

import retrofit2.Response;

/**
 * Use this listener for listening PayBooom events
 */
public interface PayBoomListener {
    /**
     * When Scan Button Clicked
     *
     * @param v Button View
     */
    void onScanKeyClicked(View v);

    /**
     * When Item Clicked. User might want to show promotion details
     */
    void onPromotionClicked(Promotion promotion);

    /**
     * When Something Happen.
     *
     * @param errorCode    See also PBLibErrorCodes
     * @param errorText    Error Text
     * @param errorMessage Show to User
     */
    void onError(int errorCode, String errorText, String errorMessage);

    /**
     * When Location Key Clicked.
     */
    void onGetLocation();

    /**
     * Merchant and Invoice Information
     */
    void onGetMerchantAndInvoiceInfo(MerchantQRInfo model);

    void onPaymentError(String referenceCode, String status);

    /**
     * When Payment is successful.
     */
    void onPaymentSuccessfully(String url);

    /**
     * When Payment is completed and failed.
     */
    void onPaymentFailed(String referenceCode, String status);

    void onCreateInvoiceSuccessfully(Response<SendInvoiceResponse> response);

    void onRegisteredBefore();

    void onToken(String token);

    void onAccountId(long id);

    void onGetOfferPromotion(List<Promotion> promotions);
}
