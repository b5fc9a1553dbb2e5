package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Deposit-to-deposit transfer. CartableNormalTransferRequest sends the same fields.
 */
public class NormalTransferRequest extends BaseRequest {

    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("destination_deposit")
    @Expose
    private String destinationDeposit;
    @SerializedName("source_deposit")
    @Expose
    private String sourceDeposit;
    @SerializedName("destination_comment")
    @Expose
    private String destinationComment;
    @SerializedName("source_comment")
    @Expose
    private String sourceComment;

    protected NormalTransferRequest(Builder builder) {
        super(builder);
        trackerId = builder.trackerId;
        amount = builder.amount;
        destinationDeposit = builder.destinationDeposit;
        sourceDeposit = builder.sourceDeposit;
        destinationComment = builder.destinationComment;
        sourceComment = builder.sourceComment;
    }

    public static class Builder extends BaseRequest.Builder {

        private String trackerId;
        private long amount;
        private String destinationDeposit;
        private String sourceDeposit;
        private String destinationComment;
        private String sourceComment;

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

        public Builder destinationDeposit(String val) {
            destinationDeposit = val;
            return this;
        }

        public Builder sourceDeposit(String val) {
            sourceDeposit = val;
            return this;
        }

        public Builder destinationComment(String val) {
            destinationComment = val;
            return this;
        }

        public Builder sourceComment(String val) {
            sourceComment = val;
            return this;
        }

        @Override
        public NormalTransferRequest build() {
            return new NormalTransferRequest(this);
        }
    }
}
