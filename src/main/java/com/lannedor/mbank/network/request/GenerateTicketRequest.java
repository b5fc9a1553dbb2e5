package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for a transfer ticket (second-password stand-in) for a transaction.
 */
public class GenerateTicketRequest extends BaseRequest {

    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("source_type")
    @Expose
    private String sourceType;
    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("ticket_service_type")
    @Expose
    private String ticketServiceType;
    @SerializedName("destination")
    @Expose
    private String destination;
    @SerializedName("destination_type")
    @Expose
    private String destinationType;

    private GenerateTicketRequest(Builder builder) {
        super(builder);
        source = builder.source;
        sourceType = builder.sourceType;
        amount = builder.amount;
        ticketServiceType = builder.ticketServiceType;
        destination = builder.destination;
        destinationType = builder.destinationType;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String source;
        private String sourceType;
        private long amount;
        private String ticketServiceType;
        private String destination;
        private String destinationType;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder source(String val) {
            source = val;
            return this;
        }

        public Builder sourceType(String val) {
            sourceType = val;
            return this;
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder ticketServiceType(String val) {
            ticketServiceType = val;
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

        @Override
        public Builder username(String username) {
            super.username(username);
            return this;
        }

        @Override
        public Builder password(String password) {
            super.password(password);
            return this;
        }

        @Override
        public Builder sessionId(String sessionId) {
            super.sessionId(sessionId);
            return this;
        }

        @Override
        public GenerateTicketRequest build() {
            return new GenerateTicketRequest(this);
        }
    }
}
