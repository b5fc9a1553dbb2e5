package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardTransferResponse extends BaseResponse {

    @SerializedName("ledger_balance")
    @Expose
    private Long ledgerBalance;
    @SerializedName("switch_response_rpn")
    @Expose
    private String switchResponseRpn;

    public Long getLedgerBalance() {
        return ledgerBalance;
    }

    public String getSwitchResponseRpn() {
        return switchResponseRpn;
    }
}
