package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Issues the first PIN of a card opened online, with the card-owner token.
 */
public class GenerateCardPinRequest extends BaseRequest {

    @SerializedName("pan")
    @Expose
    private String pan;
    @SerializedName("token")
    @Expose
    private String token;

    private GenerateCardPinRequest(Builder builder) {
        super(builder);
        pan = builder.pan;
        token = builder.token;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String pan;
        private String token;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder pan(String val) {
            pan = val;
            return this;
        }

        public Builder token(String val) {
            token = val;
            return this;
        }

        @Override
        public GenerateCardPinRequest build() {
            return new GenerateCardPinRequest(this);
        }
    }
}
