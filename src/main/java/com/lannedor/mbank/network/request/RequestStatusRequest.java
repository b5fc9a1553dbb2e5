package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State of an earlier request, by its request (tracker) id.
 */
public class RequestStatusRequest extends BaseRequest {

    @SerializedName("request_id")
    @Expose
    private String requestId;

    private RequestStatusRequest(Builder builder) {
        super(builder);
        requestId = builder.requestId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String requestId;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder requestId(String val) {
            requestId = val;
            return this;
        }

        @Override
        public RequestStatusRequest build() {
            return new RequestStatusRequest(this);
        }
    }
}
