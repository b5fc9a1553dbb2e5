package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Key that push payloads are encrypted with, and its version.
 */
public class GetPushEncryptionKeyResponse {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("version")
    @Expose
    private int version;

    public String getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }
}
