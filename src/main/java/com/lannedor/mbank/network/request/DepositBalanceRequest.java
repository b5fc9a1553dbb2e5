/*
 * Request that names a deposit account by its number and is sent as JSON or rendered as an SMS
 * command. build calls the private constructor, which lets BaseRequest take the builder before it
 * copies the number.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.ApiRequest2;

public class DepositBalanceRequest extends BaseRequest implements ApiRequest2 {
    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;

    public String getDepositNumber() {
        return depositNumber;
    }

    @Override
    public String getSmsRequest() {
        // The SMS text is the DEPOSIT_STATEMENT value, the separator and the deposit number,
        // followed by the deposit auth suffix rather than the card suffix used by the card
        // requests; a null number shows as null.
        return "" + SmsOperation.DEPOSIT_STATEMENT.getValue()+smsSeparator+ depositNumber + getDepositSmsAuth();
    }

    @Override
    public void savePendingTransactionIntoDatabase(String responseCode, long receivedMessageLocalId) {

    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    /**
     * super(builder) runs before the deposit number is copied through its setter.
     */
    private DepositBalanceRequest(Builder builder) {
        super(builder);
        setDepositNumber(builder.depositNumber);

    }

    public static final class Builder extends BaseRequest.Builder {

        private String depositNumber;

        public Builder() {
        }

        public Builder depositNumber(String val) {
            depositNumber = val;
            return this;
        }

        /**
         * Passes an existing BaseRequest.Builder to the parent; depositNumber starts as null.
         */
        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public DepositBalanceRequest build() {
            return new DepositBalanceRequest(this);
        }
    }
}
