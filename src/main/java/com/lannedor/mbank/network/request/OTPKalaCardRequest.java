package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for a one-time password for a kala-card purchase at a merchant terminal.
 */
public class OTPKalaCardRequest extends BaseRequest {

    @SerializedName("national_code")
    @Expose
    private String nationalCode;
    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("terminal_id")
    @Expose
    private String terminalId;
    @SerializedName("merchant_id")
    @Expose
    private String merchantId;

    private OTPKalaCardRequest(Builder builder) {
        super(builder);
        nationalCode = builder.nationalCode;
        amount = builder.amount;
        terminalId = builder.terminalId;
        merchantId = builder.merchantId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String nationalCode;
        private long amount;
        private String terminalId;
        private String merchantId;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder nationalCode(String val) {
            nationalCode = val;
            return this;
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public Builder merchantId(String val) {
            merchantId = val;
            return this;
        }

        @Override
        public OTPKalaCardRequest build() {
            return new OTPKalaCardRequest(this);
        }
    }
}
