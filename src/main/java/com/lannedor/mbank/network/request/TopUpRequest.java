package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Direct top-up of a phone number from a card (pan) or a deposit: the charge PIN fields and the
 * phone number.
 */
public class TopUpRequest extends ChargePinRequest {

    @SerializedName("dest_phone_number")
    @Expose
    private String destPhoneNumber;

    private TopUpRequest(Builder builder) {
        super(builder);
        destPhoneNumber = builder.destPhoneNumber;
    }

    public static final class Builder extends ChargePinRequest.BaseBuilder<Builder> {

        private String destPhoneNumber;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder destPhoneNumber(String val) {
            destPhoneNumber = val;
            return this;
        }

        @Override
        public TopUpRequest build() {
            return new TopUpRequest(this);
        }
    }
}
