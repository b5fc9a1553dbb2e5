package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NormalTransferResponse extends BaseResponse {

    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("serial_number")
    @Expose
    private String serialNumber;

    public Long getBalance() {
        return balance;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
