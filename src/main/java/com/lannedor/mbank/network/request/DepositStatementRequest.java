package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of a deposit's statement between two dates.
 */
public class DepositStatementRequest extends BaseRequest {

    @SerializedName("length")
    @Expose
    private int length;
    @SerializedName("offset")
    @Expose
    private int offset;
    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;
    @SerializedName("from_date")
    @Expose
    private Long fromDate;
    @SerializedName("to_date")
    @Expose
    private Long toDate;

    private DepositStatementRequest(Builder builder) {
        super(builder);
        length = builder.length;
        offset = builder.offset;
        depositNumber = builder.depositNumber;
        fromDate = builder.fromDate;
        toDate = builder.toDate;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public Long getToDate() {
        return toDate;
    }

    public static final class Builder extends BaseRequest.Builder {

        private int length;
        private int offset;
        private String depositNumber;
        private Long fromDate;
        private Long toDate;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder length(int val) {
            length = val;
            return this;
        }

        public Builder offset(int val) {
            offset = val;
            return this;
        }

        public Builder depositNumber(String val) {
            depositNumber = val;
            return this;
        }

        public Builder fromDate(Long val) {
            fromDate = val;
            return this;
        }

        public Builder toDate(Long val) {
            toDate = val;
            return this;
        }

        @Override
        public DepositStatementRequest build() {
            return new DepositStatementRequest(this);
        }
    }
}
