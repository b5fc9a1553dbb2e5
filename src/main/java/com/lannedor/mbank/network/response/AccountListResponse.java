package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The customer's deposits, each with its card when it has one.
 */
public class AccountListResponse extends BaseResponse {

    @SerializedName("related_deposits")
    @Expose
    private List<RelatedDeposit> relatedDeposits;

    public List<RelatedDeposit> getRelatedDeposits() {
        return relatedDeposits;
    }

    public static class RelatedDeposit {

        @SerializedName("deposit_number")
        @Expose
        private String depositNumber;
        @SerializedName("iban")
        @Expose
        private String iban;
        @SerializedName("group")
        @Expose
        private String group;
        @SerializedName("balance")
        @Expose
        private long balance;
        @SerializedName("currency")
        @Expose
        private String currency;
        @SerializedName("multi_signature")
        @Expose
        private boolean multiSignature;
        @SerializedName("pan")
        @Expose
        private String pan;
        @SerializedName("expire_date")
        @Expose
        private String expireDate;
        @SerializedName("card_state")
        @Expose
        private String cardState;

        public String getDepositNumber() {
            return depositNumber;
        }

        public String getIban() {
            return iban;
        }

        public String getGroup() {
            return group;
        }

        public long getBalance() {
            return balance;
        }

        public String getCurrency() {
            return currency;
        }

        public boolean isMultiSignature() {
            return multiSignature;
        }

        public String getPan() {
            return pan;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public String getCardState() {
            return cardState;
        }
    }
}
