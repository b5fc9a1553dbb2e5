package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ACH transfer from a multi-signature deposit, put into the cartable.
 */
public class CartableAchNormalTransferRequest extends BaseRequest {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("source_deposit_number")
    @Expose
    private String sourceDepositNumber;
    @SerializedName("iban_number")
    @Expose
    private String ibanNumber;
    @SerializedName("owner_name")
    @Expose
    private String ownerName;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("transfer_description")
    @Expose
    private String transferDescription;
    @SerializedName("reason_code")
    @Expose
    private String reasonCode;
    @SerializedName("reason_title")
    @Expose
    private String reasonTitle;
    @SerializedName("tracker_id")
    @Expose
    private String trackerId;

    private CartableAchNormalTransferRequest(Builder builder) {
        super(builder);
        amount = builder.amount;
        sourceDepositNumber = builder.sourceDepositNumber;
        ibanNumber = builder.ibanNumber;
        ownerName = builder.ownerName;
        description = builder.description;
        transferDescription = builder.transferDescription;
        reasonCode = builder.reasonCode;
        reasonTitle = builder.reasonTitle;
        trackerId = builder.trackerId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private long amount;
        private String sourceDepositNumber;
        private String ibanNumber;
        private String ownerName;
        private String description;
        private String transferDescription;
        private String reasonCode;
        private String reasonTitle;
        private String trackerId;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder sourceDepositNumber(String val) {
            sourceDepositNumber = val;
            return this;
        }

        public Builder ibanNumber(String val) {
            ibanNumber = val;
            return this;
        }

        public Builder ownerName(String val) {
            ownerName = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder transferDescription(String val) {
            transferDescription = val;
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

        public Builder trackerId(String val) {
            trackerId = val;
            return this;
        }

        @Override
        public CartableAchNormalTransferRequest build() {
            return new CartableAchNormalTransferRequest(this);
        }
    }
}
