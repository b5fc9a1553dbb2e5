package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One deposit's statement rows.
 */
public class DepositStatementWithNumberResponse {

    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;
    @SerializedName("statements")
    @Expose
    private List<StatementBeanClient> beanClients;

    public String getDepositNumber() {
        return depositNumber;
    }

    public List<StatementBeanClient> getBeanClients() {
        return beanClients;
    }
}
