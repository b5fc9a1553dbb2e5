/*
 * Request that carries a card number (pan) and can be sent as JSON or rendered as an SMS command
 * through getSmsRequest. build hands the Builder to the private constructor, which lets
 * BaseRequest take the builder and then copies the pan.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.ApiRequest2;

public class CardBalanceRequest extends BaseRequest implements ApiRequest2 {

    @SerializedName("pan")
    @Expose
    private String pan;

    public String getPan() {
        return pan;
    }

    @Override
    public String getSmsRequest() {

        // The leading "" forces string concatenation. The text is the CARD_STATEMENT value, the
        // separator, the pan and then the card auth suffix from BaseRequest; a null pan appears as
        // the text null.
        return "" + SmsOperation.CARD_STATEMENT.getValue()
                + BaseRequest.smsSeparator
                + pan + getCardSmsAuth();
    }

    @Override
    public void savePendingTransactionIntoDatabase(String responseCode, long receivedMessageLocalId) {

    }


    public void setPan(String pan) {
        this.pan = pan;
    }


    private CardBalanceRequest(Builder builder) {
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

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public CardBalanceRequest build() {
            return new CardBalanceRequest(this);
        }
    }
}
