/*
 * Groups the service's callback interfaces: login completion, merchant QR lookup results or
 * errors, and payment success or errors. Each error callback takes a numeric code plus a title and
 * a message.
 */
package com.veldetor.payboom;

import com.veldetor.payboom.models.MerchantQRInfo;

public class TPServiceCore {
    interface OnLoginSuccessfully {
        void onLoginComplete();
    }

    public interface OnCatchMerchantQrInfo{
        void OnGetMerchantInfo(MerchantQRInfo merchantQRInfo);
        void OnError(final int errorCodeNo , final String title , final String message);
    }

    public interface PaymentListener{
        void OnPaymentSuccessfully(final String paymentRef);
        void OnError(final int errorCodeNo , final String title, final String message);
    }
}
