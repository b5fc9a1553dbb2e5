package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields of every push-device request: the mobile number, the app's public key and the device id.
 * The push requests' builders extend this Builder, so its setters return this Builder and the
 * callers cast back to the subclass.
 */
public class PushDeviceRequest {

    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("public_key")
    @Expose
    private String publicKey;
    @SerializedName("device_id")
    @Expose
    private String deviceId;

    protected PushDeviceRequest(Builder builder) {
        mobile = builder.mobile;
        publicKey = builder.publicKey;
        deviceId = builder.deviceId;
    }

    public static class Builder {

        private String mobile;
        private String publicKey;
        private String deviceId;

        public Builder mobile(String val) {
            mobile = val;
            return this;
        }

        public Builder publicKey(String val) {
            publicKey = val;
            return this;
        }

        public Builder deviceId(String val) {
            deviceId = val;
            return this;
        }

        public PushDeviceRequest build() {
            return new PushDeviceRequest(this);
        }
    }
}
