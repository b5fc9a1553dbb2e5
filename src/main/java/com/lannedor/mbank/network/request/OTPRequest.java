package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for a dynamic (one-time) password for a card transaction of the given type and amount.
 */
public class OTPRequest extends BaseRequest {

    @SerializedName("pan")
    @Expose
    private String pan;
    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("transaction_type")
    @Expose
    private String transactionType;
    @SerializedName("value")
    @Expose
    private String value;

    private OTPRequest(Builder builder) {
        super(builder);
        pan = builder.pan;
        amount = builder.amount;
        transactionType = builder.transactionType;
        value = builder.value;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String pan;
        private long amount;
        private String transactionType;
        private String value;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder pan(String val) {
            pan = val;
            return this;
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder transactionType(String val) {
            transactionType = val;
            return this;
        }

        public Builder value(String val) {
            value = val;
            return this;
        }

        @Override
        public OTPRequest build() {
            return new OTPRequest(this);
        }
    }
    
    /**
     * Kind of transaction a dynamic password is asked for; sent by its name.
     */
    public enum ClientTransactionType {
        Block, InternetPackageBuy, TopupChargeBuy, BillPayment, CardStatement, Charity, InstituteMoneyTransfer,
        LoanPayment, MoneyTransfer, PinChargeBuy, Shop
    }
}
