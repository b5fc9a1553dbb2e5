package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Transfer to an institution with its payment id.
 */
public class InstitutionalTransferRequest extends BaseRequest {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("institution_id")
    @Expose
    private String institutionId;
    @SerializedName("payer_name")
    @Expose
    private String payerName;
    @SerializedName("payment_id")
    @Expose
    private String paymentId;
    @SerializedName("source_deposit_number")
    @Expose
    private String sourceDepositNumber;

    private InstitutionalTransferRequest(Builder builder) {
        super(builder);
        amount = builder.amount;
        trackerId = builder.trackerId;
        description = builder.description;
        institutionId = builder.institutionId;
        payerName = builder.payerName;
        paymentId = builder.paymentId;
        sourceDepositNumber = builder.sourceDepositNumber;
    }

    public static final class Builder extends BaseRequest.Builder {

        private long amount;
        private String trackerId;
        private String description;
        private String institutionId;
        private String payerName;
        private String paymentId;
        private String sourceDepositNumber;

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

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder institutionId(String val) {
            institutionId = val;
            return this;
        }

        public Builder payerName(String val) {
            payerName = val;
            return this;
        }

        public Builder paymentId(String val) {
            paymentId = val;
            return this;
        }

        public Builder sourceDepositNumber(String val) {
            sourceDepositNumber = val;
            return this;
        }

        @Override
        public InstitutionalTransferRequest build() {
            return new InstitutionalTransferRequest(this);
        }
    }
}
