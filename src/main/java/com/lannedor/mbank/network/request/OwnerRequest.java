package com.lannedor.mbank.network.request;

import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.ApiRequest2;

/**
 * Owner name of a number (card, deposit, IBAN, loan) of the given type; pan is the customer's card
 * the lookup is made with.
 */
public class OwnerRequest extends BaseRequest implements ApiRequest2 {

    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("pan")
    @Expose
    private String pan;

    private OwnerRequest(Builder builder) {
        super(builder);
        number = builder.number;
        type = builder.type;
        pan = builder.pan;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(BaseRequest.Builder builder) {
        return new Builder(builder);
    }

    /**
     * Operation, number and type, as the owner SMS of MoneyTransferFragment, then the card.
     */
    @Override
    public String getSmsRequest() {
        return "" + SmsOperation.OWNER.getValue() + smsSeparator + number + smsSeparator + type + smsSeparator + pan;
    }

    /**
     * No pending transaction is stored for this request type.
     */
    @Override
    public void savePendingTransactionIntoDatabase(String responseCode, long receivedMessageLocalId) {

    }

    public static final class Builder extends BaseRequest.Builder {

        private String number;
        private String type;
        private String pan;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder number(String val) {
            number = val;
            return this;
        }

        public Builder type(String val) {
            type = val;
            return this;
        }

        public Builder pan(String val) {
            pan = val;
            return this;
        }

        @Override
        public OwnerRequest build() {
            return new OwnerRequest(this);
        }
    }
}
