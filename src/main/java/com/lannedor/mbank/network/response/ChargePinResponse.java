package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChargePinResponse extends BaseResponse {

    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("pin")
    @Expose
    private String pin;
    @SerializedName("serial")
    @Expose
    private String serial;

    public Long getBalance() {
        return balance;
    }

    public String getPin() {
        return pin;
    }

    public String getSerial() {
        return serial;
    }
}
