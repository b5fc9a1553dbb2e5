package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's public key (X.509, Base64), which SettingManager keeps as the secondary password
 * and the key exchange encrypts with.
 */
public class PublicKeyResponse extends BaseResponse {

    @SerializedName("key")
    @Expose
    private String key;

    public String getKey() {
        return key;
    }
}
