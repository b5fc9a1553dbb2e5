package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * Deposit-to-deposit transfer from a multi-signature deposit, put into the cartable.
 */
public class CartableNormalTransferRequest extends NormalTransferRequest {

    private CartableNormalTransferRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends NormalTransferRequest.Builder {

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public CartableNormalTransferRequest build() {
            return new CartableNormalTransferRequest(this);
        }
    }
}
