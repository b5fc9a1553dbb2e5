/*
 * Mutable holder for merchant and store details plus an optional payable amount and a fixedAmount
 * flag, filled through setters after the empty constructor.
 */
package com.veldetor.payboom.models;

public class MerchantQRInfo{
	/**
	 * merchantId, merchantAccountId and payableAmount are boxed Longs that start as null; reading
	 * one into a long without a null check throws NullPointerException.
	 */
	private Long merchantId;
	private String merchantAvatarUrl;
	private String deviceId;
	private Long merchantAccountId;
	private String externalPaymentRef;
	private Long payableAmount;
	private String storeImageKey;
	private String storeName;
	/**
	 * Primitive, so it reads false until set.
	 */
	private boolean fixedAmount;

	public MerchantQRInfo() {
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getExternalPaymentRef() {
		return externalPaymentRef;
	}

	public Long getMerchantAccountId() {
		return merchantAccountId;
	}

	public String getMerchantAvatarUrl() {
		return merchantAvatarUrl;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	/**
	 * Returns the boxed value as stored, which is null when it was never set.
	 */
	public Long getPayableAmount() {
		return payableAmount;
	}

	public String getStoreImageKey() {
		return storeImageKey;
	}

	public String getStoreName() {
		return storeName;
	}

	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setExternalPaymentRef(String externalPaymentRef) {
		this.externalPaymentRef = externalPaymentRef;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public void setMerchantAccountId(Long merchantAccountId) {
		this.merchantAccountId = merchantAccountId;
	}

	public void setMerchantAvatarUrl(String merchantAvatarUrl) {
		this.merchantAvatarUrl = merchantAvatarUrl;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public void setPayableAmount(Long payableAmount) {
		this.payableAmount = payableAmount;
	}

	public void setStoreImageKey(String storeImageKey) {
		this.storeImageKey = storeImageKey;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
}
