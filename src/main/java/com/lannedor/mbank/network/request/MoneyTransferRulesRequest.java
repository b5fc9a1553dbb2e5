package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * Transfer limits of the customer; only the authentication is sent.
 */
public class MoneyTransferRulesRequest extends BaseRequest {

    private MoneyTransferRulesRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends BaseRequest.Builder {

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public MoneyTransferRulesRequest build() {
            return new MoneyTransferRulesRequest(this);
        }
    }
}
