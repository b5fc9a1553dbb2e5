package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CharityPaymentResponse extends BaseResponse {

    @SerializedName("payment_reference")
    @Expose
    private String paymentReference;

    public String getPaymentReference() {
        return paymentReference;
    }
}
