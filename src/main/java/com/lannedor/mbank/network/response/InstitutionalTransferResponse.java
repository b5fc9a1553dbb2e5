package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstitutionalTransferResponse extends BaseResponse {

    @SerializedName("reference_number")
    @Expose
    private String referenceNumber;
    @SerializedName("source_deposit_balance")
    @Expose
    private Long sourceDepositBalance;

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public Long getSourceDepositBalance() {
        return sourceDepositBalance;
    }
}
