package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cancels a pending ACH transfer by its reference id.
 */
public class CancelAchTransferRequest extends BaseRequest {

    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("cif")
    @Expose
    private String cif;
    @SerializedName("reference_id")
    @Expose
    private String referenceId;

    private CancelAchTransferRequest(Builder builder) {
        super(builder);
        comment = builder.comment;
        cif = builder.cif;
        referenceId = builder.referenceId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String comment;
        private String cif;
        private String referenceId;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder comment(String val) {
            comment = val;
            return this;
        }

        public Builder cif(String val) {
            cif = val;
            return this;
        }

        public Builder referenceId(String val) {
            referenceId = val;
            return this;
        }

        @Override
        public CancelAchTransferRequest build() {
            return new CancelAchTransferRequest(this);
        }
    }
}
