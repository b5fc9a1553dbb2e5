package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sends the activation code received by SMS for the mobile number and device.
 */
public class ActivateRequest {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("device")
    @Expose
    private String device;
    @SerializedName("national_code")
    @Expose
    private String nationalCode;

    private ActivateRequest(Builder builder) {
        code = builder.code;
        mobile = builder.mobile;
        device = builder.device;
        nationalCode = builder.nationalCode;
    }

    public static final class Builder {

        private String code;
        private String mobile;
        private String device;
        private String nationalCode;

        public Builder() {
        }

        public Builder code(String val) {
            code = val;
            return this;
        }

        public Builder mobile(String val) {
            mobile = val;
            return this;
        }

        public Builder device(String val) {
            device = val;
            return this;
        }

        public Builder nationalCode(String val) {
            nationalCode = val;
            return this;
        }

        public ActivateRequest build() {
            return new ActivateRequest(this);
        }
    }
}
