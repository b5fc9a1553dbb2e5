package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to send an activation code by SMS to the mobile number.
 */
public class RegisterRequest {

    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("device")
    @Expose
    private String device;

    private RegisterRequest(Builder builder) {
        mobile = builder.mobile;
        device = builder.device;
    }

    public static final class Builder {

        private String mobile;
        private String device;

        public Builder() {
        }

        public Builder mobile(String val) {
            mobile = val;
            return this;
        }

        public Builder device(String val) {
            device = val;
            return this;
        }

        public RegisterRequest build() {
            return new RegisterRequest(this);
        }
    }
}
