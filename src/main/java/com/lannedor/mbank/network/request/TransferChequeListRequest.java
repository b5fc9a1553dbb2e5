package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cheques transferred to the customer, one page.
 */
public class TransferChequeListRequest extends BaseRequest {

    @SerializedName("deposit_number_list")
    @Expose
    private List<String> depositNumberList;
    @SerializedName("offset")
    @Expose
    private int offset;
    @SerializedName("length")
    @Expose
    private int length;

    private TransferChequeListRequest(Builder builder) {
        super(builder);
        depositNumberList = builder.depositNumberList;
        offset = builder.offset;
        length = builder.length;
    }

    public static final class Builder extends BaseRequest.Builder {

        private List<String> depositNumberList;
        private int offset;
        private int length;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder depositNumberList(List<String> val) {
            depositNumberList = val;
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
        public TransferChequeListRequest build() {
            return new TransferChequeListRequest(this);
        }
    }
}
