package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Pays a bill from a card.
 */
public class BillCardPaymentRequest extends BaseRequest {

    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("pan")
    @Expose
    private String pan;
    @SerializedName("bill_id")
    @Expose
    private String billId;
    @SerializedName("pay_id")
    @Expose
    private String payId;

    private BillCardPaymentRequest(Builder builder) {
        super(builder);
        trackerId = builder.trackerId;
        pan = builder.pan;
        billId = builder.billId;
        payId = builder.payId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String trackerId;
        private String pan;
        private String billId;
        private String payId;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder trackerId(String val) {
            trackerId = val;
            return this;
        }

        public Builder pan(String val) {
            pan = val;
            return this;
        }

        public Builder billId(String val) {
            billId = val;
            return this;
        }

        public Builder payId(String val) {
            payId = val;
            return this;
        }

        @Override
        public BillCardPaymentRequest build() {
            return new BillCardPaymentRequest(this);
        }
    }
}
