package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepositStatementResponse extends BaseResponse {

    @SerializedName("statements")
    @Expose
    private List<StatementBeanClient> beanClients;

    public List<StatementBeanClient> getBeanClients() {
        return beanClients;
    }
}
