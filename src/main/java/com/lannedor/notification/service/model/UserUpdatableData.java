/*
 * Mutable holder with the same eight fields as UserUpdateRequest and a getter and setter for each.
 * No setter checks or converts its value, so a field that is never set stays null.
 */
package com.lannedor.notification.service.model;

import java.util.List;

public class UserUpdatableData {

    /**
     * Identifier and scope are stored as separate strings, and nothing here checks that they
     * agree.
     */
    private String userIdentifierId;
    private String scope;
    private String appVersion;
    private String phoneOsVersion;
    private String brand;
    private String phoneSerialNumber;

    /**
     * This field is named differently from the fcmToken field of UserFcmTokenUpdateRequest, so a
     * name-based serializer writes it under a different key.
     */
    private String fcmRegistrationId;

    /**
     * setChannelList keeps the caller's list reference and getChannelList returns that same
     * reference. A change made to the list by either side shows up here, and null stays null.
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
