/*
 * Builds a payment request whose card details travel encrypted. The caller fills the nested
 * PaymentRequestSensitiveData, then passes it with a public key to setSensitiveDataModel. That
 * method stores only the resulting Base64 ciphertext. The plain account ids, amount, reference and
 * device id sit beside it as ordinary fields.
 */
package com.veldetor.tejaratpayandroidlib.models;

public class PaymentRequest {
    /**
     * These top-level amount and account ids are independent of the copies inside the encrypted
     * data; nothing here keeps them equal.
     */
    private long payerAccountId;
    private long recipientAccountId;
    private long amount;
    private String paymentReference;
    /**
     * Has no plain setter; setSensitiveDataModel is the only way it is written, and it stays null
     * if that method was never called or if encryption failed.
     */
    private String sensitiveData;
    private String deviceId;

    /**
     * Gson serializes this class by reflection, so its field names become the JSON keys inside the
     * ciphertext; renaming a field changes what the receiver decrypts.
     */
    public static class PaymentRequestSensitiveData {
        private String pan;
        private String pin2;
        private String cvv2;
        private String expYY;
        private String expMM;
        private long payerAccountId;
        private long recipientAccountId;
        private long amount;
        private String paymentRef;

        /**
         * payerAccountId is not a parameter, so it stays 0 unless setPayerAccountId is called
         * before the object is handed to setSensitiveDataModel.
         */
        public PaymentRequestSensitiveData(String pan, String pin2, String cvv2, String expYY, String expMM,
                                           long amount, long recipientAccountId, String paymentRef) {
            this.pan = pan;
            this.pin2 = pin2;
            this.cvv2 = cvv2;
            this.expYY = expYY;
            this.expMM = expMM;
            this.amount = amount;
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

    /**
     * Encrypts a snapshot of the object at call time, so setters called on sensitiveData
     * afterwards do not change the stored string; finish filling it first. A failure leaves this
     * field null, because generateEncryptedData returns null.
     */
    public void setSensitiveDataModel(PaymentRequestSensitiveData sensitiveData, String customerKey) {
        this.sensitiveData = KeyPairEncryption.generateEncryptedData(sensitiveData, customerKey);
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
}
