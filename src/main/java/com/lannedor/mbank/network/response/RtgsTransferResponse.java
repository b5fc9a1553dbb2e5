package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RtgsTransferResponse extends BaseResponse {

    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("id")
    @Expose
    private String id;

    public Long getBalance() {
        return balance;
    }

    public String getId() {
        return id;
    }
}
