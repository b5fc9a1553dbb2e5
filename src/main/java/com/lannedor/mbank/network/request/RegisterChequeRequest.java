package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registers an issued cheque.
 */
public class RegisterChequeRequest extends BaseRequest {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("due_date")
    @Expose
    private long dueDate;
    @SerializedName("owner")
    @Expose
    private String owner;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;
    @SerializedName("tracker_id")
    @Expose
    private String trackerId;
    @SerializedName("comment")
    @Expose
    private String comment;

    private RegisterChequeRequest(Builder builder) {
        super(builder);
        amount = builder.amount;
        dueDate = builder.dueDate;
        owner = builder.owner;
        number = builder.number;
        depositNumber = builder.depositNumber;
        trackerId = builder.trackerId;
        comment = builder.comment;
    }

    public static final class Builder extends BaseRequest.Builder {

        private long amount;
        private long dueDate;
        private String owner;
        private String number;
        private String depositNumber;
        private String trackerId;
        private String comment;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder dueDate(long val) {
            dueDate = val;
            return this;
        }

        public Builder owner(String val) {
            owner = val;
            return this;
        }

        public Builder number(String val) {
            number = val;
            return this;
        }

        public Builder depositNumber(String val) {
            depositNumber = val;
            return this;
        }

        public Builder trackerId(String val) {
            trackerId = val;
            return this;
        }

        public Builder comment(String val) {
            comment = val;
            return this;
        }

        @Override
        public RegisterChequeRequest build() {
            return new RegisterChequeRequest(this);
        }
    }
}
