package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Makes this device the one that receives the push notifications.
 */
public class SetDefaultPushReceiverDeviceRequest extends PushDeviceRequest {

    @SerializedName("device_manufacturer")
    @Expose
    private String deviceManufacturer;
    @SerializedName("device_model")
    @Expose
    private String deviceModel;

    private SetDefaultPushReceiverDeviceRequest(Builder builder) {
        super(builder);
        deviceManufacturer = builder.deviceManufacturer;
        deviceModel = builder.deviceModel;
    }

    public static final class Builder extends PushDeviceRequest.Builder {

        private String deviceManufacturer;
        private String deviceModel;

        public Builder deviceManufacturer(String val) {
            deviceManufacturer = val;
            return this;
        }

        public Builder deviceModel(String val) {
            deviceModel = val;
            return this;
        }

        @Override
        public SetDefaultPushReceiverDeviceRequest build() {
            return new SetDefaultPushReceiverDeviceRequest(this);
        }
    }
}
