package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Blocks a card (hot card) with its PIN.
 */
public class SuspendCardRequest extends BaseRequest {

    @SerializedName("pan")
    @Expose
    private String pan;

    private SuspendCardRequest(Builder builder) {
        super(builder);
        pan = builder.pan;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String pan;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder pan(String val) {
            pan = val;
            return this;
        }

        @Override
        public SuspendCardRequest build() {
            return new SuspendCardRequest(this);
        }
    }
}
