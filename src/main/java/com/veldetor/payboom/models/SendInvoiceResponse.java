/*
 * Holds the result of sending an invoice: ids, invoice number, payment reference and an int
 * status, with SendStatus listing the known status codes.
 */
package com.veldetor.payboom.models;

public class SendInvoiceResponse {

    public enum SendStatus {
        FAIL(1), SUCCESS(2);

        private final byte status;

        SendStatus(int status) {
            // The narrowing cast keeps codes 1 and 2 intact; a code above 127 would wrap, so 200
            // would become -56.
            this.status = (byte) status;
        }

        public byte getStatus() {
            return status;
        }
    }

    private long invoiceId;
    private String invoiceNumber;
    private long merchantAccountId;
    private String paymentRef;
    /**
     * Nothing ties this int to SendStatus, so compare with SendStatus.SUCCESS.getStatus(), whose
     * byte 2 widens to int 2. Left unset it reads 0, which matches neither code.
     */
    private int status;

    public SendInvoiceResponse() {
    }

    public long getInvoiceId() {
        return invoiceId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public long getMerchantAccountId() {
        return merchantAccountId;
    }

    public String getPaymentRef() {
        return paymentRef;
    }

    public int getStatus() {
        return status;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setMerchantAccountId(long merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }

    public void setPaymentRef(String paymentRef) {
        this.paymentRef = paymentRef;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public SendInvoiceResponse(int status) {
        this.status = status;
    }
}
