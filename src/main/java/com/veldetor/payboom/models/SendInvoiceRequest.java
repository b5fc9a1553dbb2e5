/*
 * Carries invoice data: total and payable amounts, merchant ids, used and new coupon id lists,
 * references, customer mobile number, device id and two comments. It can be filled through setters
 * after the empty constructor or all at once through the full constructor. It is Serializable, so
 * it can pass through Java serialization.
 */
package com.veldetor.payboom.models;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure; changing
 * fields changes it, and data serialized before the change then fails to deserialize.
 */
public class SendInvoiceRequest implements Serializable {
	/**
	 * Primitive amounts and ids read 0 when left unset, which cannot be told apart from an
	 * explicit 0.
	 */
	private long totalAmount;
	private long payableAmount;
	private long merchantId;
	private long merchantAccountId;
	/**
	 * Both lists are stored by reference as given, so later changes to the caller's list show
	 * here. For serialization to succeed, the list instance must itself be serializable, as
	 * ArrayList is.
	 */
	private List<Long> usedCouponIdList;
	private List<Long> newCouponIdList;
	private String rrn;
	private String customerMobileNo;
	private String externalPaymentRef;
	private String deviceId;
	private String customerComment;
	private String merchantComment;

	public SendInvoiceRequest() {
	}

	public String getCustomerComment() {
		return customerComment;
	}

	public String getCustomerMobileNo() {
		return customerMobileNo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getExternalPaymentRef() {
		return externalPaymentRef;
	}

	public long getMerchantAccountId() {
		return merchantAccountId;
	}

	public String getMerchantComment() {
		return merchantComment;
	}

	public long getMerchantId() {
		return merchantId;
	}

	public List<Long> getNewCouponIdList() {
		return newCouponIdList;
	}

	public long getPayableAmount() {
		return payableAmount;
	}

	public String getRrn() {
		return rrn;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public List<Long> getUsedCouponIdList() {
		return usedCouponIdList;
	}

	public void setCustomerComment(String customerComment) {
		this.customerComment = customerComment;
	}

	public void setCustomerMobileNo(String customerMobileNo) {
		this.customerMobileNo = customerMobileNo;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setExternalPaymentRef(String externalPaymentRef) {
		this.externalPaymentRef = externalPaymentRef;
	}

	public void setMerchantAccountId(long merchantAccountId) {
		this.merchantAccountId = merchantAccountId;
	}

	public void setMerchantComment(String merchantComment) {
		this.merchantComment = merchantComment;
	}

	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
	}

	public void setNewCouponIdList(List<Long> newCouponIdList) {
		this.newCouponIdList = newCouponIdList;
	}

	public void setPayableAmount(long payableAmount) {
		this.payableAmount = payableAmount;
	}

	public void setRrn(String rrn) {
		this.rrn = rrn;
	}

	public void setTotalAmount(long totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setUsedCouponIdList(List<Long> usedCouponIdList) {
		this.usedCouponIdList = usedCouponIdList;
	}

    /**
     * Positional parameters run as four longs, two lists and six Strings in a row, so swapping
     * neighbours such as deviceId and externalPaymentRef compiles and misplaces values.
     */
    public SendInvoiceRequest(long totalAmount, long payableAmount, long merchantId, long merchantAccountId, List<Long> usedCouponIdList, List<Long> newCouponIdList, String rrn, String customerMobileNo, String externalPaymentRef, String deviceId, String customerComment, String merchantComment) {
        this.totalAmount = totalAmount;
        this.payableAmount = payableAmount;
        this.merchantId = merchantId;
        this.merchantAccountId = merchantAccountId;
        this.usedCouponIdList = usedCouponIdList;
        this.newCouponIdList = newCouponIdList;
        this.rrn = rrn;
        this.customerMobileNo = customerMobileNo;
        this.externalPaymentRef = externalPaymentRef;
        this.deviceId = deviceId;
        this.customerComment = customerComment;
        this.merchantComment = merchantComment;
    }
}
