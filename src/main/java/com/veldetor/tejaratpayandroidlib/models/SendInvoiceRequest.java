/*
 * Describes an invoice for a merchant payment: amounts, merchant ids, coupon id lists, a
 * reference, customer and device details and two comments. It can be built empty and filled
 * through setters, or built in one call through the twelve-argument constructor. Both paths write
 * the same private fields.
 */
package com.veldetor.tejaratpayandroidlib.models;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so Java serialization writes every field; it fails at runtime if the
 * implementation of a coupon list is not itself serializable.
 */
public class SendInvoiceRequest implements Serializable {

    /**
     * totalAmount and payableAmount are stored separately; nothing here checks that payableAmount
     * is at most totalAmount or computes one from the other.
     */
    private long totalAmount;
    private long payableAmount;
    private long merchantId;
    private long merchantAccountId;
    /**
     * The lists are held by reference: the setters and the constructor keep the caller's list, so
     * later changes the caller makes show up here, and null stays null.
     */
    private List<Long> usedCouponIdList;
    private List<Long> newCouponIdList;
    private String rrn;
    private String customerMobileNo;
    private String externalPaymentRef;
    private String deviceId;
    private String customerComment;
    private String merchantComment;

    /**
     * Leaves every long at 0 and every reference field null until setters run.
     */
    public SendInvoiceRequest() {

    }

    /**
     * Four longs come first and the last six parameters are Strings, so swapping merchantId with
     * merchantAccountId, or two String arguments, still compiles; keep call sites in this order.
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

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(long payableAmount) {
        this.payableAmount = payableAmount;
    }

    public long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(long merchantId) {
        this.merchantId = merchantId;
    }

    public long getMerchantAccountId() {
        return merchantAccountId;
    }

    public void setMerchantAccountId(long merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }

    public List<Long> getUsedCouponIdList() {
        return usedCouponIdList;
    }

    public void setUsedCouponIdList(List<Long> usedCouponIdList) {
        this.usedCouponIdList = usedCouponIdList;
    }

    public List<Long> getNewCouponIdList() {
        return newCouponIdList;
    }

    public void setNewCouponIdList(List<Long> newCouponIdList) {
        this.newCouponIdList = newCouponIdList;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getCustomerMobileNo() {
        return customerMobileNo;
    }

    public void setCustomerMobileNo(String customerMobileNo) {
        this.customerMobileNo = customerMobileNo;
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

    public String getCustomerComment() {
        return customerComment;
    }

    public void setCustomerComment(String customerComment) {
        this.customerComment = customerComment;
    }

    public String getMerchantComment() {
        return merchantComment;
    }

    public void setMerchantComment(String merchantComment) {
        this.merchantComment = merchantComment;
    }
}
