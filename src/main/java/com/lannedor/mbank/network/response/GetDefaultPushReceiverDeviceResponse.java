package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device that receives the push notifications now.
 */
public class GetDefaultPushReceiverDeviceResponse {

    @SerializedName("persian_error_message")
    @Expose
    private String persianErrorMessage;
    @SerializedName("bean")
    @Expose
    private Bean bean;

    public String getPersianErrorMessage() {
        return persianErrorMessage;
    }

    public Bean getBean() {
        return bean;
    }

    public static class Bean {

        @SerializedName("device_id")
        @Expose
        private String deviceId;

        public String getDeviceId() {
            return deviceId;
        }
    }
}
