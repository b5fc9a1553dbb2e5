package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registers an automatic (standing) deposit-to-deposit transfer.
 */
public class AutoTransferRequest extends BaseRequest {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("start_date")
    @Expose
    private long startDate;
    @SerializedName("term_length")
    @Expose
    private int termLength;
    @SerializedName("term_type")
    @Expose
    private String termType;
    @SerializedName("destination_deposit_number")
    @Expose
    private String destinationDepositNumber;
    @SerializedName("source_deposit_number")
    @Expose
    private String sourceDepositNumber;
    @SerializedName("transaction_count")
    @Expose
    private int transactionCount;
    @SerializedName("try_count_day")
    @Expose
    private int tryCountDay;
    @SerializedName("tracker_id")
    @Expose
    private String trackerId;

    private AutoTransferRequest(Builder builder) {
        super(builder);
        amount = builder.amount;
        startDate = builder.startDate;
        termLength = builder.termLength;
        termType = builder.termType;
        destinationDepositNumber = builder.destinationDepositNumber;
        sourceDepositNumber = builder.sourceDepositNumber;
        transactionCount = builder.transactionCount;
        tryCountDay = builder.tryCountDay;
        trackerId = builder.trackerId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private long amount;
        private long startDate;
        private int termLength;
        private String termType;
        private String destinationDepositNumber;
        private String sourceDepositNumber;
        private int transactionCount;
        private int tryCountDay;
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

        public Builder startDate(long val) {
            startDate = val;
            return this;
        }

        public Builder termLength(int val) {
            termLength = val;
            return this;
        }

        public Builder termType(String val) {
            termType = val;
            return this;
        }

        public Builder destinationDepositNumber(String val) {
            destinationDepositNumber = val;
            return this;
        }

        public Builder sourceDepositNumber(String val) {
            sourceDepositNumber = val;
            return this;
        }

        public Builder transactionCount(int val) {
            transactionCount = val;
            return this;
        }

        public Builder tryCountDay(int val) {
            tryCountDay = val;
            return this;
        }

        public Builder trackerId(String val) {
            trackerId = val;
            return this;
        }

        @Override
        public AutoTransferRequest build() {
            return new AutoTransferRequest(this);
        }
    }
}
