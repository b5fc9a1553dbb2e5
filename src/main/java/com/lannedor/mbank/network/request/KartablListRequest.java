/*
 * Query body for a list of kartabl items, holding optional kartabl_id, length, offset and
 * reference_id values that Gson writes under those names. The nested Builder collects them.
 * build() passes the builder to the private constructor, which lets BaseRequest take the shared
 * fields and then copies the four values through the setters.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KartablListRequest extends BaseRequest {

    /**
     * Set through setKartableId and through the builder's kartableId; both paths end up in this
     * kartabl_id key.
     */
    @SerializedName("kartabl_id")
    @Expose
    private Integer kartablId;
    /**
     * Boxed Integers, so an unset value stays null. With Gson's default settings null fields are
     * left out of the JSON. For example, a builder given only offset(20) sends an offset key but
     * no length key.
     */
    @SerializedName("length")
    @Expose
    private Integer length;
    @SerializedName("offset")
    @Expose
    private Integer offset;
    @SerializedName("reference_id")
    @Expose
    private String referenceId;

    private KartablListRequest(KartablListRequest.Builder builder) {
        super(builder);
        setKartableId(builder.kartableId);
        setLength(builder.length);
        setOffset(builder.offset);
        setReferenceId(builder.referenceId);
    }

    public Integer getKartableId() {
        return kartablId;
    }

    public void setKartableId(Integer kartableId) {
        this.kartablId = kartableId;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public static final class Builder extends BaseRequest.Builder {

        private Integer kartableId;
        private Integer length;
        private Integer offset;
        private String referenceId;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        /**
         * Values pass through unchecked. Zero or negative numbers reach the request exactly as
         * given.
         */
        public Builder kartableId(Integer val) {
            kartableId = val;
            return this;
        }

        public Builder length(Integer val) {
            length = val;
            return this;
        }

        public Builder offset(Integer val) {
            offset = val;
            return this;
        }

        public Builder referenceId(String val) {
            referenceId = val;
            return this;
        }

        @Override
        public KartablListRequest build() {
            return new KartablListRequest(this);
        }
    }
}
