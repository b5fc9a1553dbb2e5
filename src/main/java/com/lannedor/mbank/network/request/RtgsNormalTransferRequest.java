package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * RTGS transfer to an IBAN.
 */
public class RtgsNormalTransferRequest extends BaseRequest {

    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("destination_iban_number")
    @Expose
    private String destinationIbanNumber;
    @SerializedName("receiver_name")
    @Expose
    private String receiverName;
    @SerializedName("receiver_family")
    @Expose
    private String receiverFamily;
    @SerializedName("source_deposit_number")
    @Expose
    private String sourceDepositNumber;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("reason_code")
    @Expose
    private String reasonCode;
    @SerializedName("reason_title")
    @Expose
    private String reasonTitle;

    protected RtgsNormalTransferRequest(Builder builder) {
        super(builder);
        trackerId = builder.trackerId;
        amount = builder.amount;
        destinationIbanNumber = builder.destinationIbanNumber;
        receiverName = builder.receiverName;
        receiverFamily = builder.receiverFamily;
        sourceDepositNumber = builder.sourceDepositNumber;
        description = builder.description;
        reasonCode = builder.reasonCode;
        reasonTitle = builder.reasonTitle;
    }

    public static class Builder extends BaseRequest.Builder {

        private String trackerId;
        private long amount;
        private String destinationIbanNumber;
        private String receiverName;
        private String receiverFamily;
        private String sourceDepositNumber;
        private String description;
        private String reasonCode;
        private String reasonTitle;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder trackerId(String val) {
            trackerId = val;
            return this;
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder destinationIbanNumber(String val) {
            destinationIbanNumber = val;
            return this;
        }

        public Builder receiverName(String val) {
            receiverName = val;
            return this;
        }

        public Builder receiverFamily(String val) {
            receiverFamily = val;
            return this;
        }

        public Builder sourceDepositNumber(String val) {
            sourceDepositNumber = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder reasonCode(String val) {
            reasonCode = val;
            return this;
        }

        public Builder reasonTitle(String val) {
            reasonTitle = val;
            return this;
        }

        @Override
        public RtgsNormalTransferRequest build() {
            return new RtgsNormalTransferRequest(this);
        }
    }
}
