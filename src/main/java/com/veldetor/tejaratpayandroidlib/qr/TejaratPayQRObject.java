/*
 * QR payload naming either a merchant account, optionally with a fixed payable amount, or a
 * customer; its public field names are what Gson matches when QRHelper maps decrypted JSON.
 */
package com.veldetor.tejaratpayandroidlib.qr;

import java.io.Serializable;

public class TejaratPayQRObject extends QRObject  implements Serializable{

    public Long merchantId;
    public long accountId;
    public String deviceId;
    public boolean fixedAmount;
    public Long payableAmount;
    public Long customerId;
    public String externalPaymentRef;


    public TejaratPayQRObject(Long merchantId, long accountId, String deviceId) {
        this.merchantId = merchantId;
        this.accountId = accountId;
        this.deviceId = deviceId;
    }

    /**
     * Only this constructor sets fixedAmount to true, together with payableAmount.
     */
    public TejaratPayQRObject(Long merchantId, long accountId, long amount, String deviceId) {
        this.merchantId = merchantId;
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.payableAmount = amount;
        this.fixedAmount = true;
    }

    public TejaratPayQRObject(long customerId) {
        this.customerId = customerId;
    }


}
