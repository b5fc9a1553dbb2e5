package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelAutoAchTransferResponse extends BaseResponse {

    @SerializedName("count")
    @Expose
    private String count;

    public String getCount() {
        return count;
    }
}
