/*
 * Mutable request body for IFcmService.updateUser, carrying device and app details, a registration
 * id and a channel list. Getters return exactly what was set, so any unset field goes out as null.
 */
package com.lannedor.notification.service.model;

import java.util.List;

public class UserUpdateRequest {

    private String userIdentifierId;
    private String scope;
    private String appVersion;
    private String phoneOsVersion;
    private String brand;
    private String phoneSerialNumber;

    /**
     * The registration id sits beside the other device fields here, while
     * UserFcmTokenUpdateRequest sends a token under the name fcmToken.
     */
    private String fcmRegistrationId;

    /**
     * The list is stored by reference, not copied. A change made after setChannelList, before the
     * request is serialized, is included in what is sent.
     */
    private List<String> channelList;

    public String getAppVersion() {
        return appVersion;
    }

    public String getBrand() {
        return brand;
    }

    public List<String> getChannelList() {
        return channelList;
    }

    public String getFcmRegistrationId() {
        return fcmRegistrationId;
    }

    public String getPhoneOsVersion() {
        return phoneOsVersion;
    }

    public String getPhoneSerialNumber() {
        return phoneSerialNumber;
    }

    public String getScope() {
        return scope;
    }

    public String getUserIdentifierId() {
        return userIdentifierId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setChannelList(List<String> channelList) {
        this.channelList = channelList;
    }

    public void setFcmRegistrationId(String fcmRegistrationId) {
        this.fcmRegistrationId = fcmRegistrationId;
    }

    public void setPhoneOsVersion(String phoneOsVersion) {
        this.phoneOsVersion = phoneOsVersion;
    }

    public void setPhoneSerialNumber(String phoneSerialNumber) {
        this.phoneSerialNumber = phoneSerialNumber;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setUserIdentifierId(String userIdentifierId) {
        this.userIdentifierId = userIdentifierId;
    }
}
