package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One deposit's balance; fields the server leaves out stay null.
 */
public class DepositBalanceWithNumberResponse {

    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;
    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("blocked_amount")
    @Expose
    private Long blockedAmount;
    @SerializedName("currency")
    @Expose
    private String currency;

    public String getDepositNumber() {
        return depositNumber;
    }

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
