/*
 * Request that names a card by its pan and is either serialized to JSON or turned into an SMS
 * command. build calls the private constructor, which lets BaseRequest take the builder before it
 * copies the pan.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.ApiRequest2;

public class CardStatementRequest extends BaseRequest implements ApiRequest2 {

    @SerializedName("pan")
    @Expose
    private String pan;

    public String getPan() {
        return pan;
    }

    @Override
    public String getSmsRequest() {
        // Uses the same operation and layout as the card balance request, so for the same pan and
        // auth suffix both produce identical SMS text.
        return "" + SmsOperation.CARD_STATEMENT.getValue()+smsSeparator+pan  + getCardSmsAuth();
    }

    @Override
    public void savePendingTransactionIntoDatabase(String responseCode, long receivedMessageLocalId) {

    }

    public void setPan(String pan) {
        this.pan = pan;
    }


    private CardStatementRequest(Builder builder) {
        super(builder);
        setPan(builder.pan);

    }

    public static final class Builder extends BaseRequest.Builder {

        private String pan;

        public Builder() {
        }

        public Builder pan(String val) {
            pan = val;
            return this;
        }

        /**
         * Passes an existing BaseRequest.Builder to the parent; the pan starts as null.
         */
        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public CardStatementRequest build() {
            return new CardStatementRequest(this);
        }
    }
}
