/*
 * Declares the requests a caller can make of the payment core: pass a location, look up a merchant
 * by QR content or code, fetch promotions, report the saved account id, and pay.
 */
package com.veldetor.payboom.core;

import android.location.Location;

import com.veldetor.payboom.models.MerchantQRInfo;

public interface ITPPaymentListener {
    void locationSelected(Location location);


    void getMerchantInfo(String qrCode);

    void getOfferPromotionFromServer();

    void getSavedAccountId();

    void getMerchantInfoByCode(String merchantCode);


    void startPayment(MerchantQRInfo merchantQRInfo, Long amount, String cardNumber, String dynamicPass, String cvv2,
                      String expireMonth, String expireYear, String description);
}
