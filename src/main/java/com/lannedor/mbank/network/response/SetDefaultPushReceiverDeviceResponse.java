package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetDefaultPushReceiverDeviceResponse {

    @SerializedName("persian_error_message")
    @Expose
    private String persianErrorMessage;

    public String getPersianErrorMessage() {
        return persianErrorMessage;
    }
}
