package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * Institutions that take institutional transfers.
 */
public class InstituteListRequest extends BaseRequest {

    private InstituteListRequest(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends BaseRequest.Builder {

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        @Override
        public InstituteListRequest build() {
            return new InstituteListRequest(this);
        }
    }
}
