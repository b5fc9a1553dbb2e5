package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopUpResponse extends BaseResponse {

    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("tracker_id")
    @Expose
    private String trackerId;

    public Long getBalance() {
        return balance;
    }

    public String getTrackerId() {
        return trackerId;
    }
}
