/*
 * Holds the fields of a payment request, with the card details kept only as one string built from
 * a nested model. A caller fills the plain fields through setters and passes a
 * PaymentRequestSensitiveData plus a pass to setSensitiveDataModel, which stores the
 * KeyPairEncryption result in sensitiveData. The amount, account ids and reference exist both on
 * the outer request and inside the nested model. Nothing here copies them from one to the other,
 * so the caller sets both.
 */
package com.lannedor.mbank.network.request;

import com.veldetor.payboom.models.KeyPairEncryption;

public class PaymentRequest {

    /**
     * Has no direct setter and is filled only by setSensitiveDataModel; it stays null until that
     * method is called.
     */
    private String sensitiveData;
    private long payerAccountId;
    private long recipientAccountId;
    private String paymentReference;
    private long amount;
    private String deviceId;


    /**
     * Replaces sensitiveData each time it is called. The model object is not kept, so later
     * changes to it have no effect on the request unless this method is called again.
     */
    public void setSensitiveDataModel(PaymentRequestSensitiveData sensitiveDataModel, String pass) {
        this.sensitiveData = KeyPairEncryption.generateEncryptedData(
                sensitiveDataModel,
                pass
        );
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public long getPayerAccountId() {
        return payerAccountId;
    }

    public void setPayerAccountId(long payerAccountId) {
        this.payerAccountId = payerAccountId;
    }

    public long getRecipientAccountId() {
        return recipientAccountId;
    }

    public void setRecipientAccountId(long recipientAccountId) {
        this.recipientAccountId = recipientAccountId;
    }

    public String getSensitiveData() {
        return sensitiveData;
    }

    /**
     * Carries the card fields pan, pin2, cvv2 and the expiry month and year as strings, together
     * with copies of the payment fields. It is the input that setSensitiveDataModel turns into the
     * outer sensitiveData string.
     */
    public static class PaymentRequestSensitiveData {

        private String pan;
        private String pin2;
        private String cvv2;
        private String expYY;
        private String expMM;
        private long amount;
        private long payerAccountId;
        private long recipientAccountId;
        private String paymentRef;

        /**
         * Sets all nine fields at once; the setters below change them one at a time afterwards.
         */
        public PaymentRequestSensitiveData(String pan, String pin2, String cvv2, String expYY, String expMM, long amount, long payerAccountId, long recipientAccountId, String paymentRef) {
            this.pan = pan;
            this.pin2 = pin2;
            this.cvv2 = cvv2;
            this.expYY = expYY;
            this.expMM = expMM;
            this.amount = amount;
            this.payerAccountId = payerAccountId;
            this.recipientAccountId = recipientAccountId;
            this.paymentRef = paymentRef;
        }

        public String getPan() {
            return pan;
        }

        public void setPan(String pan) {
            this.pan = pan;
        }

        public String getPin2() {
            return pin2;
        }

        public void setPin2(String pin2) {
            this.pin2 = pin2;
        }

        public String getCvv2() {
            return cvv2;
        }

        public void setCvv2(String cvv2) {
            this.cvv2 = cvv2;
        }

        public String getExpYY() {
            return expYY;
        }

        public void setExpYY(String expYY) {
            this.expYY = expYY;
        }

        public String getExpMM() {
            return expMM;
        }

        public void setExpMM(String expMM) {
            this.expMM = expMM;
        }

        public long getAmount() {
            return amount;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }

        public long getPayerAccountId() {
            return payerAccountId;
        }

        public void setPayerAccountId(long payerAccountId) {
            this.payerAccountId = payerAccountId;
        }

        public long getRecipientAccountId() {
            return recipientAccountId;
        }

        public void setRecipientAccountId(long recipientAccountId) {
            this.recipientAccountId = recipientAccountId;
        }

        public String getPaymentRef() {
            return paymentRef;
        }

        public void setPaymentRef(String paymentRef) {
            this.paymentRef = paymentRef;
        }
    }

}
