package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Removes a registered cheque.
 */
public class RemoveChequeRequest extends BaseRequest {

    @SerializedName("cheque_number")
    @Expose
    private String chequeNumber;
    @SerializedName("source_deposit")
    @Expose
    private String sourceDeposit;

    private RemoveChequeRequest(Builder builder) {
        super(builder);
        chequeNumber = builder.chequeNumber;
        sourceDeposit = builder.sourceDeposit;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String chequeNumber;
        private String sourceDeposit;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder chequeNumber(String val) {
            chequeNumber = val;
            return this;
        }

        public Builder sourceDeposit(String val) {
            sourceDeposit = val;
            return this;
        }

        @Override
        public RemoveChequeRequest build() {
            return new RemoveChequeRequest(this);
        }
    }
}
