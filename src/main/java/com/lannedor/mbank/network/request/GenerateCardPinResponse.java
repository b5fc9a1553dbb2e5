package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * First PIN and cvv2 of a card opened online.
 */
public class GenerateCardPinResponse extends BaseResponse {

    @SerializedName("pin")
    @Expose
    private String pin;
    @SerializedName("cvv2")
    @Expose
    private String cvv2;

    public String getPin() {
        return pin;
    }

    public String getCvv2() {
        return cvv2;
    }
}
