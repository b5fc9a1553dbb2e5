package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Has a deposit's statement between two dates e-mailed.
 */
public class EmailDepositStatementRequest extends BaseRequest {

    @SerializedName("offset")
    @Expose
    private int offset;
    @SerializedName("length")
    @Expose
    private int length;
    @SerializedName("deposit_number")
    @Expose
    private String depositNumber;
    @SerializedName("from_date")
    @Expose
    private long fromDate;
    @SerializedName("to_date")
    @Expose
    private long toDate;
    @SerializedName("to_email")
    @Expose
    private String toEmail;

    private EmailDepositStatementRequest(Builder builder) {
        super(builder);
        offset = builder.offset;
        length = builder.length;
        depositNumber = builder.depositNumber;
        fromDate = builder.fromDate;
        toDate = builder.toDate;
        toEmail = builder.toEmail;
    }

    public static final class Builder extends BaseRequest.Builder {

        private int offset;
        private int length;
        private String depositNumber;
        private long fromDate;
        private long toDate;
        private String toEmail;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder offset(int val) {
            offset = val;
            return this;
        }

        public Builder length(int val) {
            length = val;
            return this;
        }

        public Builder depositNumber(String val) {
            depositNumber = val;
            return this;
        }

        public Builder fromDate(long val) {
            fromDate = val;
            return this;
        }

        public Builder toDate(long val) {
            toDate = val;
            return this;
        }

        public Builder toEmail(String val) {
            toEmail = val;
            return this;
        }

        @Override
        public EmailDepositStatementRequest build() {
            return new EmailDepositStatementRequest(this);
        }
    }
}
