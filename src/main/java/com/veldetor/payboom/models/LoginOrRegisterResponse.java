package com.veldetor.payboom.models;

public class LoginOrRegisterResponse {
    private long accountId;
    private String token;
    private String publicKey;
    private String deviceId;

    public long getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
