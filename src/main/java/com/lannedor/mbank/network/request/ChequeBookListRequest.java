package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cheque books of deposits, one page.
 */
public class ChequeBookListRequest extends BaseRequest {

    @SerializedName("deposit_numbers")
    @Expose
    private List<String> depositNumbers;
    @SerializedName("offset")
    @Expose
    private int offset;
    @SerializedName("length")
    @Expose
    private int length;

    private ChequeBookListRequest(Builder builder) {
        super(builder);
        depositNumbers = builder.depositNumbers;
        offset = builder.offset;
        length = builder.length;
    }

    public static final class Builder extends BaseRequest.Builder {

        private List<String> depositNumbers;
        private int offset;
        private int length;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder depositNumbers(List<String> val) {
            depositNumbers = val;
            return this;
        }

        public Builder offset(int val) {
            offset = val;
            return this;
        }

        public Builder length(int val) {
            length = val;
            return this;
        }

        @Override
        public ChequeBookListRequest build() {
            return new ChequeBookListRequest(this);
        }
    }
}
