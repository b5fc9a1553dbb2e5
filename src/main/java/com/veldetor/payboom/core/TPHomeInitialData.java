/*
 * Holds one login session (public key, device id, token, names, a token version and account id)
 * and converts it to and from a JSON string with Gson. TpCore keeps that string as a single
 * shared-preference value under INITIAL_DATA, so the JSON shape of these fields is what gets
 * restored on the next start.
 */
package com.veldetor.payboom.core;

import com.google.gson.Gson;

public class TPHomeInitialData {

    public static final String INITIAL_DATA = "initdata";

    private String publicKey;
    private String deviceId;
    private String token;
    private String firstName;
    private String lastName;
    /**
     * The full constructor does not set this, so it stays false unless it is set here or read back
     * from stored JSON.
     */
    private boolean shouldSetName;
    /**
     * TpCore compares this with its own newest version at construction; a stored session with a
     * lower value is discarded and a new login starts.
     */
    private int version;
    private long accountId;

    public TPHomeInitialData(String publicKey, String deviceId, String token, String firstName, String lastName, int version, long accountId) {
        this.publicKey = publicKey;
        this.deviceId = deviceId;
        this.token = token;
        this.firstName = firstName;
        this.lastName = lastName;
        this.version = version;
        this.accountId = accountId;
    }

    /**
     * Same as calling fromString on an empty instance; if parsing yields null, every field keeps
     * its default, so the token is null.
     */
    public TPHomeInitialData(String string) {
        fromString(string);
    }

    public TPHomeInitialData() {
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Copies field by field into this object instead of returning a new one, so a reference
     * already held elsewhere sees the restored values. A null parse result changes nothing, and
     * shouldSetName is copied too.
     */
    public void fromString(String string) {
        TPHomeInitialData data = new Gson().fromJson(string, TPHomeInitialData.class);
        if (data != null) {
            this.firstName = data.firstName;
            this.lastName = data.lastName;
            this.token = data.token;
            this.publicKey = data.publicKey;
            this.deviceId = data.deviceId;
            this.shouldSetName = data.shouldSetName;
            this.version = data.version;
            this.accountId = data.accountId;
        }
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    public boolean isShouldSetName() {
        return shouldSetName;
    }

    public void setShouldSetName(boolean shouldSetName) {
        this.shouldSetName = shouldSetName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }
}
