package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cheque sheets of one cheque book, one page.
 */
public class ChequeListRequest extends BaseRequest {

    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;
    @SerializedName("cheque_book_number")
    @Expose
    private String chequeBookNumber;
    @SerializedName("offset")
    @Expose
    private int offset;
    @SerializedName("length")
    @Expose
    private int length;

    private ChequeListRequest(Builder builder) {
        super(builder);
        depositNumber = builder.depositNumber;
        chequeBookNumber = builder.chequeBookNumber;
        offset = builder.offset;
        length = builder.length;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String depositNumber;
        private String chequeBookNumber;
        private int offset;
        private int length;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder depositNumber(String val) {
            depositNumber = val;
            return this;
        }

        public Builder chequeBookNumber(String val) {
            chequeBookNumber = val;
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
        public ChequeListRequest build() {
            return new ChequeListRequest(this);
        }
    }
}
