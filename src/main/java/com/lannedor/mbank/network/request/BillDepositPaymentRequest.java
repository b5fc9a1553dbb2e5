package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Pays a bill from a deposit.
 */
public class BillDepositPaymentRequest extends BaseRequest {

    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;
    @SerializedName("bill_id")
    @Expose
    private String billId;
    @SerializedName("pay_id")
    @Expose
    private String payId;

    private BillDepositPaymentRequest(Builder builder) {
        super(builder);
        trackerId = builder.trackerId;
        depositNumber = builder.depositNumber;
        billId = builder.billId;
        payId = builder.payId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String trackerId;
        private String depositNumber;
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

        public Builder depositNumber(String val) {
            depositNumber = val;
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
        public BillDepositPaymentRequest build() {
            return new BillDepositPaymentRequest(this);
        }
    }
}
