package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillPaymentResponse extends BaseResponse {

    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("referral_number")
    @Expose
    private String referralNumber;

    public Long getBalance() {
        return balance;
    }

    public String getReferralNumber() {
        return referralNumber;
    }
}
