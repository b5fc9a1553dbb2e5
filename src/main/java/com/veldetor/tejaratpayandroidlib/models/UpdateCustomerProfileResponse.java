/*
 * Reports whether a profile update happened and a customer status byte; both are read-only through
 * getters.
 */
package com.veldetor.tejaratpayandroidlib.models;

public class UpdateCustomerProfileResponse {
    private boolean updated;
    /**
     * Package-private with no setter, so only the constructor or same-package code writes it.
     */
    byte customerStatus;

    public UpdateCustomerProfileResponse() {
    }

    public UpdateCustomerProfileResponse(boolean updated, byte customerStatus) {
        this.updated = updated;
        this.customerStatus = customerStatus;
    }

    public boolean isUpdated() {
        return updated;
    }

    public byte getCustomerStatus() {
        return customerStatus;
    }
}
