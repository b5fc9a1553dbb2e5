package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Pays a loan instalment from a deposit.
 */
public class PayLoanRequest extends BaseRequest {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("loan_number")
    @Expose
    private String loanNumber;
    @SerializedName("custom_deposit_number")
    @Expose
    private String customDepositNumber;
    @SerializedName("payment_method")
    @Expose
    private String paymentMethod;

    private PayLoanRequest(Builder builder) {
        super(builder);
        amount = builder.amount;
        loanNumber = builder.loanNumber;
        customDepositNumber = builder.customDepositNumber;
        paymentMethod = builder.paymentMethod;
    }

    public static final class Builder extends BaseRequest.Builder {

        private long amount;
        private String loanNumber;
        private String customDepositNumber;
        private String paymentMethod;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder loanNumber(String val) {
            loanNumber = val;
            return this;
        }

        public Builder customDepositNumber(String val) {
            customDepositNumber = val;
            return this;
        }

        public Builder paymentMethod(String val) {
            paymentMethod = val;
            return this;
        }

        @Override
        public PayLoanRequest build() {
            return new PayLoanRequest(this);
        }
    }
}
