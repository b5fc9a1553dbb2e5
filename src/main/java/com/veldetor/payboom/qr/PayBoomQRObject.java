/*
 * Holds the fields of a PayBoom QR payload, which QRHelper.getQRObject can fill from JSON. The
 * constructors set a customer, or a merchant account with a device, or a merchant account with a
 * device and a fixed amount.
 */
package com.veldetor.payboom.qr;

import java.io.Serializable;

public class PayBoomQRObject extends QRObject implements Serializable {

    public PayBoomQRObject(long customerId) {
        this.customerId = customerId;
    }

    public PayBoomQRObject(Long merchantId, long accountId, String deviceId) {
        this.merchantId = merchantId;
        this.accountId = accountId;
        this.deviceId = deviceId;
    }

    public PayBoomQRObject(Long merchantId, long accountId, long amount, String deviceId) {
        this.merchantId = merchantId;
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.payableAmount = amount;
        // Only this constructor sets fixedAmount; the others leave it false and payableAmount
        // null.
        this.fixedAmount = true;
    }

    public long accountId;
    public Long customerId;
    public Long merchantId;
    public Long payableAmount;
    public boolean fixedAmount;
    public String externalPaymentRef;
    public String deviceId;
}
