/*
 * Holds account and session values (names, token, public key, device id, version, account id and
 * the shouldSetName flag) and converts them to and from JSON with Gson. toString writes the
 * current fields as JSON. fromString, and the String constructor that calls it, parse such a
 * string into a temporary instance and copy each field back, so the two form a round trip.
 */
package com.veldetor.payboom.core;

import com.google.gson.Gson;

public class PBHomeInitialData {
    /**
     * Static, so Gson leaves it out of the JSON that toString produces.
     */
    public static final String INITIAL_DATA = "initdata";

    private String firstName, lastName;
    private String token;
    private String publicKey;
    private String deviceId;
    private boolean shouldSetName;
    private int version;
    private long accountId;

    /**
     * shouldSetName is not a parameter and stays false until setShouldSetName is called.
     */
    public PBHomeInitialData(String publicKey, String deviceId, String token, String firstName, String lastName, int version, long accountId) {
        this.publicKey = publicKey;
        this.deviceId = deviceId;
        this.token = token;
        this.firstName = firstName;
        this.lastName = lastName;
        this.version = version;
        this.accountId = accountId;
    }

    public PBHomeInitialData() {
    }

    public PBHomeInitialData(String content) {
        this.fromString(content);
    }

    /**
     * Replaces rather than merges. A key missing from the JSON keeps its default in the parsed
     * instance, and that default overwrites this field, so parsing {"token":"t"} sets token to t
     * and resets firstName to null and version to 0. Null or empty content makes Gson return null,
     * which leaves every field untouched, while malformed JSON throws.
     */
    public void fromString(String content) {
        Gson gson = new Gson();
        PBHomeInitialData homeInitialData = gson.fromJson(content, PBHomeInitialData.class);
        if (homeInitialData != null) {
            this.firstName = homeInitialData.firstName;
            this.lastName = homeInitialData.lastName;
            this.token = homeInitialData.token;
            this.publicKey = homeInitialData.publicKey;
            this.deviceId = homeInitialData.deviceId;
            this.shouldSetName = homeInitialData.shouldSetName;
            this.version = homeInitialData.version;
            this.accountId = homeInitialData.accountId;
        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isShouldSetName() {
        return shouldSetName;
    }

    public void setShouldSetName(boolean shouldSetName) {
        this.shouldSetName = shouldSetName;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }
}
