package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayLoanResponse extends BaseResponse {

    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("document_number")
    @Expose
    private String documentNumber;

    public Long getBalance() {
        return balance;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }
}
