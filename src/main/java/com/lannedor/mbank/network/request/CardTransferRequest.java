package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Card-to-card (or card-to-deposit) transfer.
 */
public class CardTransferRequest extends BaseRequest {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("destination")
    @Expose
    private String destination;
    @SerializedName("destination_type")
    @Expose
    private String destinationType;
    @SerializedName("pan")
    @Expose
    private String pan;
    @SerializedName("tracker_id")
    @Expose
    private String trackerId;

    private CardTransferRequest(Builder builder) {
        super(builder);
        amount = builder.amount;
        destination = builder.destination;
        destinationType = builder.destinationType;
        pan = builder.pan;
        trackerId = builder.trackerId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private long amount;
        private String destination;
        private String destinationType;
        private String pan;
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

        public Builder destination(String val) {
            destination = val;
            return this;
        }

        public Builder destinationType(String val) {
            destinationType = val;
            return this;
        }

        public Builder pan(String val) {
            pan = val;
            return this;
        }

        public Builder trackerId(String val) {
            trackerId = val;
            return this;
        }

        @Override
        public CardTransferRequest build() {
            return new CardTransferRequest(this);
        }
    }
}
