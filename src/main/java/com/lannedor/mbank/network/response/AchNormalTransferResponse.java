package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AchNormalTransferResponse extends BaseResponse {

    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("factor_number")
    @Expose
    private String factorNumber;
    @SerializedName("reference_id")
    @Expose
    private String referenceId;

    public Long getBalance() {
        return balance;
    }

    public String getFactorNumber() {
        return factorNumber;
    }

    public String getReferenceId() {
        return referenceId;
    }
}
