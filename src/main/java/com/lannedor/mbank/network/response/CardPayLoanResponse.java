package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardPayLoanResponse extends BaseResponse {

    @SerializedName("ledger_balance")
    @Expose
    private Long ledgerBalance;
    @SerializedName("tracking_number")
    @Expose
    private String trackingNumber;

    public Long getLedgerBalance() {
        return ledgerBalance;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }
}
