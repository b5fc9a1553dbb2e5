/*
 * Request body for an ACH transfer, filled through the nested Builder and serialized by Gson under
 * the snake_case names in @SerializedName. The Builder collects the source deposit, amount, IBAN,
 * owner name, tracker id, descriptions and reason fields. build passes the Builder to the private
 * constructor, which lets BaseRequest take the builder first and then copies its own values. The
 * class has no getters or setters, so its values are fixed once it is built.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AchTransferRequest extends BaseRequest {

    @Expose
    @SerializedName("source_deposit_number")
    private String sourceDepositNumber;
    /**
     * A primitive long, so an amount that was never set is sent as 0 rather than being omitted.
     */
    @Expose
    @SerializedName("amount")
    private long amount;
    @Expose
    @SerializedName("factor_number")
    private String factorNumber;
    @Expose
    @SerializedName("tracker_id")
    private String trackerId;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("transfer_description")
    private String transferDescription;

    @SerializedName("reason_code")
    private String reasonCode;
    @SerializedName("reason_title")
    private String reasonTitle;

    /**
     * Named shebaNumber in code but serialized as iban_number.
     */
    @Expose
    @SerializedName("iban_number")
    private String shebaNumber;
    @Expose
    @SerializedName("owner_name")
    private String ownerName;


    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * super(builder) must run first, so BaseRequest reads the same builder before the subclass
     * values are copied.
     */
    private AchTransferRequest(Builder builder) {
        super(builder);
        trackerId = builder.trackerId;
        amount = builder.amount;
        shebaNumber = builder.shebaNumber;
        ownerName = builder.ownerName;
        sourceDepositNumber = builder.sourceDepositNumber;
        description = builder.description;
        transferDescription=builder.transferDescription;
        reasonCode=builder.reasonCode;
        reasonTitle=builder.reasonTitle;

    }


    public static final class Builder extends BaseRequest.Builder {
        private String ownerName;
        private String trackerId;
        private String shebaNumber;
        private String sourceDepositNumber;
        private String description;
        private String transferDescription;
        private long amount;
        private String reasonCode;
        private String reasonTitle;


        public Builder() {
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder ownerName(String val) {
            ownerName = val;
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
        public Builder shebaNumber(String val) {
            shebaNumber = val;
            return this;
        }

        public Builder sourceDepositNumber(String val) {
            sourceDepositNumber = val;
            return this;
        }

        public Builder trackerId(String val) {
            trackerId = val;
            return this;
        }

        public Builder transferDescription(String val) {
            transferDescription = val;
            return this;
        }


        /**
         * Hands an existing BaseRequest.Builder to the parent constructor; the ACH fields here
         * start as null or 0.
         */
        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        /**
         * Each call creates a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        @Override
        public AchTransferRequest build() {
            return new AchTransferRequest(this);
        }
    }
}
