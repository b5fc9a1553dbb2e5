/*
 * Groups three callback interfaces: one delivers scanned merchant QR information, one reports
 * payment results and one signals a finished login, and both error callbacks take a code, text and
 * message.
 */
package com.veldetor.payboom;

import com.veldetor.payboom.models.MerchantQRInfo;

public class PBServiceCore {

    public interface OnCatchMerchantQrInfo{
        void OnGetMerchantInfo(MerchantQRInfo model);
        void OnError(int errorCode, String errorText, String errorMessage);
    }

    public interface PaymentListener{
        void OnPaymentSuccessfully(String message);
        void OnError(int errorCode, String errorText, String errorMessage);
    }

    public interface OnLoginSuccessfully{
        void onLoginComplete();
    }
}
