package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * RTGS transfer from a multi-signature deposit, put into the cartable.
 */
public class CartableRTGSNormalTransferRequest extends RtgsNormalTransferRequest {

    private CartableRTGSNormalTransferRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends RtgsNormalTransferRequest.Builder {

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public CartableRTGSNormalTransferRequest build() {
            return new CartableRTGSNormalTransferRequest(this);
        }
    }
}
