package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The customer's loans.
 */
public class LoanListRequest extends BaseRequest {

    @SerializedName("length")
    @Expose
    private int length;

    private LoanListRequest(Builder builder) {
        super(builder);
        length = builder.length;
    }

    public static final class Builder extends BaseRequest.Builder {

        private int length;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder length(int val) {
            length = val;
            return this;
        }

        @Override
        public LoanListRequest build() {
            return new LoanListRequest(this);
        }
    }
}
