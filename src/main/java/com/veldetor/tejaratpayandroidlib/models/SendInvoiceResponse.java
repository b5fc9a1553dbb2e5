/*
 * Carries the result of sending an invoice: an int status plus the invoice number, invoice id,
 * payment reference and merchant account id, set through setters or the status-only constructor.
 */
package com.veldetor.tejaratpayandroidlib.models;

public class SendInvoiceResponse {

    /**
     * The SendStatus codes are FAIL 1 and SUCCESS 2; the no-arg constructor leaves this at 0,
     * which matches neither code.
     */
    private int status;
    private String invoiceNumber;
    private long invoiceId;
    private String paymentRef;
    private long merchantAccountId;

    public SendInvoiceResponse() {}

    public SendInvoiceResponse(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getPaymentRef() {
        return paymentRef;
    }

    public long getInvoiceId() {
        return invoiceId;
    }

    public long getMerchantAccountId() {
        return merchantAccountId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setPaymentRef(String paymentRef) {
        this.paymentRef = paymentRef;
    }

    public void setMerchantAccountId(long merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }

    public enum SendStatus {
        FAIL(1),
        SUCCESS(2);

        private final byte status;

        private SendStatus(int status) {
            // Narrowed to byte, so codes must stay within -128 to 127; the current 1 and 2 fit
            // unchanged.
            this.status = (byte) status;
        }

        public byte getStatus() {
            return status;
        }
    }
}
