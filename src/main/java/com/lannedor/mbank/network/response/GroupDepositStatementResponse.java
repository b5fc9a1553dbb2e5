package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupDepositStatementResponse extends BaseResponse {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("cif")
    @Expose
    private String cif;
    @SerializedName("balance_list")
    @Expose
    private List<DepositBalanceWithNumberResponse> balanceList;
    @SerializedName("statement_list")
    @Expose
    private List<DepositStatementWithNumberResponse> statementList;

    public String getName() {
        return name;
    }

    public String getCif() {
        return cif;
    }

    public List<DepositBalanceWithNumberResponse> getBalanceList() {
        return balanceList;
    }

    public List<DepositStatementWithNumberResponse> getStatementList() {
        return statementList;
    }
}
