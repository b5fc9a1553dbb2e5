package com.lannedor.mbank.network.BaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields every bank response carries: the session id on success, the error code and message on
 * failure.
 */
public class BaseResponse {

    @SerializedName("session_id")
    @Expose
    private String sessionId;
    @SerializedName("error_code")
    @Expose
    private int errorCode;
    @SerializedName("error_message")
    @Expose
    private String errorMessage;

    public String getSessionId() {
        return sessionId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
