package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * The user's cloud backup account; only the authentication is sent.
 */
public class CloudInfoRequest extends BaseRequest {

    private CloudInfoRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends BaseRequest.Builder {

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public CloudInfoRequest build() {
            return new CloudInfoRequest(this);
        }
    }
}
