/*
 * Mutable request body for IFcmService.updateUserFcmToken, holding a user identifier, a scope and
 * a token. No setter checks its argument, so any field left unset stays null.
 */
package com.lannedor.notification.service.model;

public class UserFcmTokenUpdateRequest {

    private String userIdentifierId;
    private String scope;
    private  String fcmToken;

    public String getFcmToken() {
        return fcmToken;
    }

    public String getScope() {
        return scope;
    }

    public String getUserIdentifierId() {
        return userIdentifierId;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setUserIdentifierId(String userIdentifierId) {
        this.userIdentifierId = userIdentifierId;
    }
}
