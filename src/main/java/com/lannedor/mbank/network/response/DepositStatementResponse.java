package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import unnamed.BaseResponse;

/**
 * One page of a deposit statement. Extends unnamed.BaseResponse, which ApiCallback (DepositStatementLoader) casts to.
 */
public class DepositStatementResponse extends BaseResponse {

    @SerializedName("statements")
    @Expose
    private List<StatementBeanClient> beanClients;

    public List<StatementBeanClient> getBeanClients() {
        return beanClients;
    }
}
