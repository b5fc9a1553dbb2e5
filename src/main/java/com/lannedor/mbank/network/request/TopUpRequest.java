package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Direct top-up of a phone number from a card (pan) or a deposit.
 */
public class TopUpRequest extends BaseRequest {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("vendor_id")
    @Expose
    private String vendorId;
    @SerializedName("source_deposit")
    @Expose
    private String sourceDeposit;
    @SerializedName("dest_phone_number")
    @Expose
    private String destPhoneNumber;
    @SerializedName("pan")
    @Expose
    private String pan;

    private TopUpRequest(Builder builder) {
        super(builder);
        amount = builder.amount;
        trackerId = builder.trackerId;
        productId = builder.productId;
        vendorId = builder.vendorId;
        sourceDeposit = builder.sourceDeposit;
        destPhoneNumber = builder.destPhoneNumber;
        pan = builder.pan;
    }

    public static final class Builder extends BaseRequest.Builder {

        private long amount;
        private String trackerId;
        private String productId;
        private String vendorId;
        private String sourceDeposit;
        private String destPhoneNumber;
        private String pan;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder trackerId(String val) {
            trackerId = val;
            return this;
        }

        public Builder productId(String val) {
            productId = val;
            return this;
        }

        public Builder vendorId(String val) {
            vendorId = val;
            return this;
        }

        public Builder sourceDeposit(String val) {
            sourceDeposit = val;
            return this;
        }

        public Builder destPhoneNumber(String val) {
            destPhoneNumber = val;
            return this;
        }

        public Builder pan(String val) {
            pan = val;
            return this;
        }

        @Override
        public TopUpRequest build() {
            return new TopUpRequest(this);
        }
    }
}
