/*
 * Builds a payment request whose account ids, amount, device id and reference travel in plain
 * fields. Card details go through setSensitiveDataModel instead: the nested
 * PaymentRequestSensitiveData is turned into JSON, RSA-encrypted with the given public key by
 * KeyPairEncryption, and kept only as a Base64 string. The plain fields and the encrypted payload
 * are set independently, so the caller must keep amount, recipient and reference matching in both.
 */
package com.veldetor.payboom.models;

public class PaymentRequest {
    private long payerAccountId;
    /**
     * Base64 ciphertext that is null until setSensitiveDataModel runs, or when encryption fails.
     */
    private String sensitiveData;
    private long recipientAccountId;
    private long amount;
    private String deviceId;
    private String paymentReference;

    public long getAmount() {
        return amount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getPayerAccountId() {
        return payerAccountId;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public long getRecipientAccountId() {
        return recipientAccountId;
    }

    public String getSensitiveData() {
        return sensitiveData;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPayerAccountId(long payerAccountId) {
        this.payerAccountId = payerAccountId;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public void setRecipientAccountId(long recipientAccountId) {
        this.recipientAccountId = recipientAccountId;
    }

    /**
     * Encrypts at once and keeps no reference to the model or key, so changing the model
     * afterwards has no effect until this is called again. A null result from encryption is stored
     * as is.
     */
    public void setSensitiveDataModel(PaymentRequestSensitiveData sensitiveDataModel, String publicKey) {
        this.sensitiveData = KeyPairEncryption.generateEncryptedData(sensitiveDataModel, publicKey);
    }

    /**
     * Field names become the JSON keys inside the encrypted payload, so renaming a field changes
     * that payload.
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
         * payerAccountId is not a parameter and stays 0 unless setPayerAccountId is called before
         * encryption.
         */
        public PaymentRequestSensitiveData(String pan, String pin2, String cvv2, String expYY, String expMM, long amount, long recipientAccountId, String paymentRef) {
            this.pan = pan;
            this.pin2 = pin2;
            this.cvv2 = cvv2;
            this.expYY = expYY;
            this.expMM = expMM;
            this.amount = amount;
            this.recipientAccountId = recipientAccountId;
            this.paymentRef = paymentRef;
        }

        public long getAmount() {
            return amount;
        }

        public String getCvv2() {
            return cvv2;
        }

        public String getExpMM() {
            return expMM;
        }

        public String getExpYY() {
            return expYY;
        }

        public String getPan() {
            return pan;
        }

        public long getPayerAccountId() {
            return payerAccountId;
        }

        public String getPaymentRef() {
            return paymentRef;
        }

        public String getPin2() {
            return pin2;
        }

        public long getRecipientAccountId() {
            return recipientAccountId;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }

        public void setCvv2(String cvv2) {
            this.cvv2 = cvv2;
        }

        public void setExpMM(String expMM) {
            this.expMM = expMM;
        }

        public void setExpYY(String expYY) {
            this.expYY = expYY;
        }

        public void setPan(String pan) {
            this.pan = pan;
        }

        public void setPayerAccountId(long payerAccountId) {
            this.payerAccountId = payerAccountId;
        }

        public void setPaymentRef(String paymentRef) {
            this.paymentRef = paymentRef;
        }

        public void setPin2(String pin2) {
            this.pin2 = pin2;
        }

        public void setRecipientAccountId(long recipientAccountId) {
            this.recipientAccountId = recipientAccountId;
        }
    }
}
