package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the server for its public key (POST user/public-key) for the registered mobile number.
 */
public class PublicKeyRequest {

    @SerializedName("mobile")
    @Expose
    private String mobile;

    private PublicKeyRequest(Builder builder) {
        mobile = builder.mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public static final class Builder {

        private String mobile;

        public Builder() {
        }

        public Builder mobile(String val) {
            mobile = val;
            return this;
        }

        public PublicKeyRequest build() {
            return new PublicKeyRequest(this);
        }
    }
}
