package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Details and instalment rows of one loan.
 */
public class LoanDetailRequest extends BaseRequest {

    @SerializedName("loan_number")
    @Expose
    private String loanNumber;
    @SerializedName("has_detail")
    @Expose
    private int hasDetail;
    @SerializedName("length")
    @Expose
    private int length;

    private LoanDetailRequest(Builder builder) {
        super(builder);
        loanNumber = builder.loanNumber;
        hasDetail = builder.hasDetail;
        length = builder.length;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String loanNumber;
        private int hasDetail;
        private int length;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder loanNumber(String val) {
            loanNumber = val;
            return this;
        }

        public Builder hasDetail(int val) {
            hasDetail = val;
            return this;
        }

        public Builder length(int val) {
            length = val;
            return this;
        }

        @Override
        public LoanDetailRequest build() {
            return new LoanDetailRequest(this);
        }
    }
}
