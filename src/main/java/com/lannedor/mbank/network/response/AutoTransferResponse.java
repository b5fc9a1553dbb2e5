package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AutoTransferResponse extends BaseResponse {

    @SerializedName("serial_number")
    @Expose
    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }
}
