package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cancels an automatic (standing) transfer, deposit or ACH, by the reference id it was registered
 * under.
 */
public class CancelAutoTransferRequest extends BaseRequest {

    @SerializedName("reference_id")
    @Expose
    private String referenceId;

    private CancelAutoTransferRequest(Builder builder) {
        super(builder);
        referenceId = builder.referenceId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String referenceId;

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder referenceId(String val) {
            referenceId = val;
            return this;
        }

        @Override
        public CancelAutoTransferRequest build() {
            return new CancelAutoTransferRequest(this);
        }
    }
}
