package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardBalanceResponse extends BaseResponse {

    @SerializedName("ledger_balance")
    @Expose
    private Long ledgerBalance;

    public Long getLedgerBalance() {
        return ledgerBalance;
    }
}
