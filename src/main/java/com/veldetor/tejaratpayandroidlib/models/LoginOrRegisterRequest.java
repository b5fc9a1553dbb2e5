/*
 * Carries a user's mobile number, name and device details for a login-or-register call. All values
 * are set once through the constructor and read back through getters. With no setters, an instance
 * cannot change after it is built.
 */
package com.veldetor.tejaratpayandroidlib.models;

public class LoginOrRegisterRequest {
    private String mobileNumber;
    private String firstName;
    private String lastName;
    /**
     * Kept separate from uuid and serialNumber; each is passed in on its own and none is derived
     * from another here.
     */
    private String androidDeviceId;
    private String client;
    private String uuid;
    private String model;
    private String osVersion;
    private String appVersion;
    private String serialNumber;
    private boolean requestDeviceId;

    /**
     * Takes ten String arguments in a row followed by one boolean, so swapping two String
     * arguments still compiles; keep call sites in exactly this field order.
     */
    public LoginOrRegisterRequest(String mobileNumber,
                                  String firstName,
                                  String lastName,
                                  String androidDeviceId,
                                  String client,
                                  String uuid,
                                  String model,
                                  String osVersion,
                                  String appVersion,
                                  String serialNumber,
                                  boolean requestDeviceId) {
        // Stores each argument as given, with no null checks, trimming or validation.
        this.mobileNumber = mobileNumber;
        this.firstName = firstName;
        this.lastName = lastName;
        this.androidDeviceId = androidDeviceId;
        this.client = client;
        this.uuid = uuid;
        this.model = model;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.serialNumber = serialNumber;
        this.requestDeviceId = requestDeviceId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAndroidDeviceId() {
        return androidDeviceId;
    }

    public String getClient() {
        return client;
    }

    public String getUuid() {
        return uuid;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isRequestDeviceId() {
        return requestDeviceId;
    }
}
