/*
 * Reports whether a profile update was applied, with a byte customerStatus readable both as a
 * public field and through its getter.
 */
package com.veldetor.payboom.models;

public class UpdateCustomerProfileResponse {
    public byte customerStatus;
    private boolean updated;

    public UpdateCustomerProfileResponse() {
    }

    public byte getCustomerStatus() {
        return customerStatus;
    }

    public boolean isUpdated() {
        return updated;
    }

    public UpdateCustomerProfileResponse(boolean updated, byte customerStatus) {
        this.updated = updated;
        this.customerStatus = customerStatus;
    }
}
