package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DepositBalanceResponse extends BaseResponse {

    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("blocked_amount")
    @Expose
    private Long blockedAmount;
    @SerializedName("currency")
    @Expose
    private String currency;

    public Long getBalance() {
        return balance;
    }

    public Long getBlockedAmount() {
        return blockedAmount;
    }

    public String getCurrency() {
        return currency;
    }
}
