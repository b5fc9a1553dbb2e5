package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Changes a card's PIN.
 */
public class ChangePinRequest extends BaseRequest {

    @SerializedName("pan")
    @Expose
    private String pan;
    @SerializedName("new_pin")
    @Expose
    private String newPin;
    @SerializedName("pin")
    @Expose
    private String pin;

    private ChangePinRequest(Builder builder) {
        super(builder);
        pan = builder.pan;
        newPin = builder.newPin;
        pin = builder.pin;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String pan;
        private String newPin;
        private String pin;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder pan(String val) {
            pan = val;
            return this;
        }

        public Builder newPin(String val) {
            newPin = val;
            return this;
        }

        public Builder pin(String val) {
            pin = val;
            return this;
        }

        @Override
        public ChangePinRequest build() {
            return new ChangePinRequest(this);
        }
    }
}
