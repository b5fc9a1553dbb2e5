/*
 * Holds merchant and store details plus an amount, a payment reference and a device id, each
 * exposed through a getter and setter pair. Values start unset and are filled one field at a time.
 */
package com.veldetor.tejaratpayandroidlib.models;

public class MerchantQRInfo {
    /**
     * The ids and payableAmount are boxed Long, so they read null until set; unboxing one into a
     * long before it is set throws NullPointerException.
     */
    private Long merchantId;
    private Long merchantAccountId;
    private String storeName;
    private String storeImageKey;
    private String merchantAvatarUrl;
    /**
     * Primitive, so it reads false until set, unlike the boxed Long fields.
     */
    private boolean fixedAmount;
    /**
     * Stored independently of fixedAmount; nothing here ties the two together or checks that an
     * amount is present when fixedAmount is true.
     */
    private Long payableAmount;
    private String externalPaymentRef;
    private String deviceId;

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public Long getMerchantAccountId() {
        return merchantAccountId;
    }

    public void setMerchantAccountId(Long merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreImageKey() {
        return storeImageKey;
    }

    public void setStoreImageKey(String storeImageKey) {
        this.storeImageKey = storeImageKey;
    }

    public boolean isFixedAmount() {
        return fixedAmount;
    }

    public void setFixedAmount(boolean fixedAmount) {
        this.fixedAmount = fixedAmount;
    }

    public Long getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(Long payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getExternalPaymentRef() {
        return externalPaymentRef;
    }

    public void setExternalPaymentRef(String externalPaymentRef) {
        this.externalPaymentRef = externalPaymentRef;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMerchantAvatarUrl() {
        return merchantAvatarUrl;
    }

    public void setMerchantAvatarUrl(String merchantAvatarUrl) {
        this.merchantAvatarUrl = merchantAvatarUrl;
    }
}
