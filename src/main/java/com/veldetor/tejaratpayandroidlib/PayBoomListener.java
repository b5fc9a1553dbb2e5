package com.veldetor.tejaratpayandroidlib;

import android.view.View;

import com.veldetor.tejaratpayandroidlib.models.MerchantQRInfo;
import com.veldetor.tejaratpayandroidlib.models.Promotion;

import java.util.List;

/**
 * Callbacks the host app implements to receive merchant info, payment outcome, errors, scan clicks
 * and promotions.
 */
public interface PayBoomListener {

    /**
     * Call where merchant or invoice info get call back
     *
     * @param invoice Merchant and invoice info
     */
    void OnGetMerchantAndInvoiceInfo(MerchantQRInfo invoice);

    void OnGetLocation();

    /**
     * @param billID         InvoiceNumber receipt
     */
    void OnPaymentSuccessfully(String billID);

    void onPaymentFailed(String error, String desc);

    /**
     * @param code   error code
     * @param desc   description
     * @param reason reason for error code
     */
    void OnError(int code, String desc, String reason);

    /**
     * When user click on scan key button
     */
    void OnScanKeyClicked(View anchor);

    void onGetOfferPromotion(List<Promotion> promotions);
}
