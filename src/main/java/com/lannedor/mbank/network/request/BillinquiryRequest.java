package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Bill inquiry by number and type; mid says whether the mid-term amount is asked.
 */
public class BillinquiryRequest extends BaseRequest {

    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("mid")
    @Expose
    private String mid;

    private BillinquiryRequest(Builder builder) {
        super(builder);
        number = builder.number;
        type = builder.type;
        mid = builder.mid;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String number;
        private String type;
        private String mid;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder number(String val) {
            number = val;
            return this;
        }

        public Builder type(String val) {
            type = val;
            return this;
        }

        public Builder mid(String val) {
            mid = val;
            return this;
        }

        @Override
        public BillinquiryRequest build() {
            return new BillinquiryRequest(this);
        }
    }
}
