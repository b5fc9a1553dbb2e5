package com.veldetor.payboom.models;

/**
 * Status 1 means the payment went through.
 */
public class PaymentResponse {
    private int status;
    private String paymentReference;
    private String displayMessage;

    public int getStatus() {
        return status;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
