package com.lannedor.mbank.network;

/**
 * Service a payment is made through: the mobile bank itself, or the charity (Kariz) service, which
 * takes no SMS transactions.
 */
public enum ServiceType {
    MBANK(true), KARIZ(false);

    private final boolean smsTransaction;

    ServiceType(boolean smsTransaction) {
        this.smsTransaction = smsTransaction;
    }

    public boolean supportSMS_Transaction() {
        return smsTransaction;
    }
}
