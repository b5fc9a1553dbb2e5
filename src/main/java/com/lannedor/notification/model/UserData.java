/*
 * Holds the caller-supplied identity passed to AdaNotification.init. Scope, user identifier and
 * channel list go into both registration and update requests, while mobileNumber is sent only at
 * registration. Of these fields userDataChanged compares only channelList, so changing any of the
 * others alone sends no update.
 */
package com.lannedor.notification.model;

import java.util.List;

public class UserData {
    private String userIdentifierId;
    private String scope;
    private String mobileNumber;
    private List<String> channelList;

    public UserData(String mobileNumber, String scope, String userIdentifierId, List<String> channelList) {
        this.mobileNumber = mobileNumber;
        this.scope = scope;
        this.userIdentifierId = userIdentifierId;
        this.channelList = channelList;
    }

    public String getUserIdentifierId() {
        return userIdentifierId;
    }

    public String getScope() {
        return scope;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public List<String> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<String> channelList) {
        this.channelList = channelList;
    }

    public void setUserIdentifierId(String userIdentifierId) {
        this.userIdentifierId = userIdentifierId;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
