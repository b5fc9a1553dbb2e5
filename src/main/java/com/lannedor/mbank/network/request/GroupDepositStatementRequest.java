package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Balances of several deposits and statements of several deposits in one call.
 */
public class GroupDepositStatementRequest extends BaseRequest {

    @SerializedName("balance_deposits")
    @Expose
    private List<String> balanceDeposits;
    @SerializedName("statement_deposits")
    @Expose
    private List<String> statementDeposits;

    private GroupDepositStatementRequest(Builder builder) {
        super(builder);
        balanceDeposits = builder.balanceDeposits;
        statementDeposits = builder.statementDeposits;
    }

    public static final class Builder extends BaseRequest.Builder {

        private List<String> balanceDeposits;
        private List<String> statementDeposits;

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder balanceDeposits(List<String> val) {
            balanceDeposits = val;
            return this;
        }

        public Builder statementDeposits(List<String> val) {
            statementDeposits = val;
            return this;
        }

        @Override
        public GroupDepositStatementRequest build() {
            return new GroupDepositStatementRequest(this);
        }
    }
}
