package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Automatic (standing) transfers, one page.
 */
public class AutoEventListRequest extends BaseRequest {

    @SerializedName("offset")
    @Expose
    private int offset;
    @SerializedName("length")
    @Expose
    private int length;

    private AutoEventListRequest(Builder builder) {
        super(builder);
        offset = builder.offset;
        length = builder.length;
    }

    public static final class Builder extends BaseRequest.Builder {

        private int offset;
        private int length;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder offset(int val) {
            offset = val;
            return this;
        }

        public Builder length(int val) {
            length = val;
            return this;
        }

        @Override
        public AutoEventListRequest build() {
            return new AutoEventListRequest(this);
        }
    }
}
