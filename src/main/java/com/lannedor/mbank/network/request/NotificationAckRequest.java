package com.lannedor.mbank.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tells the push server a notification reached the device and whether it was shown.
 */
public class NotificationAckRequest {

    @SerializedName("public_key")
    @Expose
    private String publicKey;
    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("notification_device_id")
    @Expose
    private Long notificationDeviceId;
    @SerializedName("is_displayed")
    @Expose
    private boolean isDisplayed;
    @SerializedName("client_timestamp")
    @Expose
    private long clientTimestamp;

    private NotificationAckRequest(Builder builder) {
        publicKey = builder.publicKey;
        deviceId = builder.deviceId;
        mobile = builder.mobile;
        notificationDeviceId = builder.notificationDeviceId;
        isDisplayed = builder.isDisplayed;
        clientTimestamp = builder.clientTimestamp;
    }

    public static final class Builder {

        private String publicKey;
        private String deviceId;
        private String mobile;
        private Long notificationDeviceId;
        private boolean isDisplayed;
        private long clientTimestamp;

        public Builder publicKey(String val) {
            publicKey = val;
            return this;
        }

        public Builder deviceId(String val) {
            deviceId = val;
            return this;
        }

        public Builder mobile(String val) {
            mobile = val;
            return this;
        }

        public Builder notificationDeviceId(Long val) {
            notificationDeviceId = val;
            return this;
        }

        public Builder isDisplayed(boolean val) {
            isDisplayed = val;
            return this;
        }

        public Builder clientTimestamp(long val) {
            clientTimestamp = val;
            return this;
        }

        public NotificationAckRequest build() {
            return new NotificationAckRequest(this);
        }
    }
}
