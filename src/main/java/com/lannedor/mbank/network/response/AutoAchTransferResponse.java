package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AutoAchTransferResponse extends BaseResponse {

    @SerializedName("reference_id")
    @Expose
    private String referenceId;

    public String getReferenceId() {
        return referenceId;
    }
}
