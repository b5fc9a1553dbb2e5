package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * RTGS transfer from a multi-signature deposit, put into the cartable.
 */
public class CartableRTGSNormalTransferRequest extends BaseRequest {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("source_deposit_number")
    @Expose
    private String sourceDepositNumber;
    @SerializedName("destination_iban_number")
    @Expose
    private String destinationIbanNumber;
    @SerializedName("receiver_name")
    @Expose
    private String receiverName;
    @SerializedName("receiver_family")
    @Expose
    private String receiverFamily;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("reason_code")
    @Expose
    private String reasonCode;
    @SerializedName("reason_title")
    @Expose
    private String reasonTitle;

    private CartableRTGSNormalTransferRequest(Builder builder) {
        super(builder);
        amount = builder.amount;
        trackerId = builder.trackerId;
        sourceDepositNumber = builder.sourceDepositNumber;
        destinationIbanNumber = builder.destinationIbanNumber;
        receiverName = builder.receiverName;
        receiverFamily = builder.receiverFamily;
        description = builder.description;
        reasonCode = builder.reasonCode;
        reasonTitle = builder.reasonTitle;
    }

    public static final class Builder extends BaseRequest.Builder {

        private long amount;
        private String trackerId;
        private String sourceDepositNumber;
        private String destinationIbanNumber;
        private String receiverName;
        private String receiverFamily;
        private String description;
        private String reasonCode;
        private String reasonTitle;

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

        public Builder sourceDepositNumber(String val) {
            sourceDepositNumber = val;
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
        public CartableRTGSNormalTransferRequest build() {
            return new CartableRTGSNormalTransferRequest(this);
        }
    }
}
