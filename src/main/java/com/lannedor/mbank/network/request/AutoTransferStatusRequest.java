package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Executions of an automatic transfer. The length is set on the built request.
 */
public class AutoTransferStatusRequest extends BaseRequest {

    @SerializedName("serial")
    @Expose
    private String serial;
    @SerializedName("length")
    @Expose
    private int length;

    private AutoTransferStatusRequest(Builder builder) {
        super(builder);
        serial = builder.serial;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String serial;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder serial(String val) {
            serial = val;
            return this;
        }

        @Override
        public AutoTransferStatusRequest build() {
            return new AutoTransferStatusRequest(this);
        }
    }
}
