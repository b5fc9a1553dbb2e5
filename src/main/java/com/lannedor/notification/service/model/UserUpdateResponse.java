package com.lannedor.notification.service.model;

/**
 * Result of IFcmService.updateUser: whether the server stored the change.
 */
public class UserUpdateResponse {

    private boolean updated;

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
