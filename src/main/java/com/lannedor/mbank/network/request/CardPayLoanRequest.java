/*
 * Request that carries a loan number, an amount and a card number (pan) for JSON, and can also
 * format itself as an SMS command. build passes the Builder to a private constructor, which lets
 * BaseRequest take the builder and then copies the values through the setters. The setters also
 * allow the values to be changed afterwards.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.ApiRequest2;

public class CardPayLoanRequest extends BaseRequest implements ApiRequest2 {
    @SerializedName("loan_number")
    @Expose
    private String loanNumber;
    @SerializedName("apply_amount")
    @Expose
    private Long applyAmount;
    @SerializedName("pan")
    @Expose
    private String pan ;

    public Long getApplyAmount() {
        return applyAmount;
    }
    public String getLoanNumber() {
        return loanNumber;
    }
    public String getPan() {
        return pan;
    }
    @Override
    public String getSmsRequest() {return "" + SmsOperation.CARD_LOAN.getValue()+smsSeparator
            +applyAmount+smsSeparator+ loanNumber +getCardSmsAuth();
    }
    public void setApplyAmount(Long applyAmount) {
        this.applyAmount = applyAmount;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }
    public void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * Empty, so nothing is saved for this request type.
     */
    @Override
    public void savePendingTransactionIntoDatabase(String responseCode, long receivedMessageLocalId) {

    }

    private CardPayLoanRequest(Builder builder) {
        super(builder);
        setApplyAmount(builder.applyAmount);
        setLoanNumber(builder.loanNumber);
        setPan(builder.pan);

    }

    public static final class Builder extends BaseRequest.Builder {
        private String loanNumber;
        private Long applyAmount;
        private String pan;


        public Builder() {
        }

        public Builder applyAmount(Long val) {
            applyAmount = val;
            return this;
        }

        public Builder loanNumber(String val) {
            loanNumber = val;
            return this;
        }
        public Builder pan(String val) {
            pan = val;
            return this;
        }


        /**
         * Passes an existing BaseRequest.Builder to the parent; loanNumber, applyAmount and pan
         * start as null.
         */
        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public CardPayLoanRequest build() {
            return new CardPayLoanRequest(this);
        }
    }
}
