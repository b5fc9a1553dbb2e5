package com.lannedor.mbank.network.request;

import com.lannedor.mbank.enums.CartableStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of cartable items; with statuses added, only items in those statuses.
 */
public class GetCartablesRequest extends BaseRequest {

    @SerializedName("statuses")
    @Expose
    private List<CartableStatus> statuses;
    @SerializedName("length")
    @Expose
    private int length;
    @SerializedName("offset")
    @Expose
    private long offset;

    private GetCartablesRequest(Builder builder) {
        super(builder);
        statuses = builder.statuses.isEmpty() ? null : builder.statuses;
        length = builder.length;
        offset = builder.offset;
    }

    public static final class Builder extends BaseRequest.Builder {

        private final List<CartableStatus> statuses = new ArrayList<>();
        private int length;
        private long offset;

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder addStatus(CartableStatus val) {
            statuses.add(val);
            return this;
        }

        public Builder length(int val) {
            length = val;
            return this;
        }

        public Builder offset(long val) {
            offset = val;
            return this;
        }

        @Override
        public GetCartablesRequest build() {
            return new GetCartablesRequest(this);
        }
    }
}
