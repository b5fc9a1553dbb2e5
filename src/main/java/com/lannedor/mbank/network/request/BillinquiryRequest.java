package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Bill inquiry by number and type; mid says whether the mid-term amount is asked.
 */
public class BillinquiryRequest extends BaseRequest {

    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("mid")
    @Expose
    private String mid;
    @SerializedName("data")
    @Expose
    private Data data;

    private BillinquiryRequest(Builder builder) {
        super(builder);
        number = builder.number;
        type = builder.type;
        mid = builder.mid;
    }

    /**
     * The inquired bill; the bill inquiry answers with this same type.
     */
    public Data getData() {
        return data;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String number;
        private String type;
        private String mid;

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

        public Builder mid(String val) {
            mid = val;
            return this;
        }

        @Override
        public BillinquiryRequest build() {
            return new BillinquiryRequest(this);
        }
    }

    public static class Data {

        @SerializedName("bill_id")
        @Expose
        private String billId;
        @SerializedName("pay_id")
        @Expose
        private String payId;
        @SerializedName("month")
        @Expose
        private String month;
        @SerializedName("amount")
        @Expose
        private Long amount;
        @SerializedName("debt")
        @Expose
        private Long debt;
        @SerializedName("expire_millis")
        @Expose
        private Long expireMillis;
        @SerializedName("due_millis")
        @Expose
        private Long dueMillis;
        @SerializedName("expire_date")
        @Expose
        private Long expireDate;
        @SerializedName("mid_expire_date")
        @Expose
        private Long midExpireDate;
        @SerializedName("period")
        @Expose
        private Long period;
        @SerializedName("maturity")
        @Expose
        private Long maturity;

        public String getBillId() {
            return billId;
        }

        public String getPayId() {
            return payId;
        }

        public String getMonth() {
            return month;
        }

        public Long getAmount() {
            return amount;
        }

        public Long getDebt() {
            return debt;
        }

        public Long getExpireMillis() {
            return expireMillis;
        }

        public Long getDueMillis() {
            return dueMillis;
        }

        public Long getExpireDate() {
            return expireDate;
        }

        public Long getMidExpireDate() {
            return midExpireDate;
        }

        public Long getPeriod() {
            return period;
        }

        public Long getMaturity() {
            return maturity;
        }
    }
}
