/*
 * Request body that identifies one kartabl item by kartabl_id. build() hands the Builder to the
 * private constructor, which lets BaseRequest take its fields and then copies kartablId.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KartablCancelRequest extends BaseRequest {

    @SerializedName("kartabl_id")
    @Expose
    private String kartablId;

    private KartablCancelRequest(Builder builder) {
        super(builder);
        setKartablId(builder.kartablId);
    }

    public String getKartablId() {
        return kartablId;
    }

    public void setKartablId(String kartablId) {
        this.kartablId = kartablId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String kartablId;

        public Builder() {
        }

        /**
         * Reuses a prepared BaseRequest.Builder, so only kartablId has to be added before build().
         */
        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder kartablId(String val) {
            kartablId = val;
            return this;
        }

        @Override
        public KartablCancelRequest build() {
            return new KartablCancelRequest(this);
        }
    }
}
