/*
 * Request body carrying a kartabl_id, an action and a note, which Gson writes under the names
 * given in @SerializedName. BaseRequest holds the shared fields. The Builder setters only store
 * values. build() passes the builder to the private constructor, which hands it to BaseRequest and
 * then copies the three fields through the setters.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KartablApproveRequest extends BaseRequest {

    @SerializedName("kartabl_id")
    @Expose
    private String kartablId;
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("note")
    @Expose
    private String note;

    /**
     * Private, so instances come only from Builder.build(). Any field not set on the builder stays
     * null.
     */
    private KartablApproveRequest(Builder builder) {
        super(builder);
        setKartablId(builder.kartablId);
        setAction(builder.action);
        setNote(builder.note);
    }

    public String getKartablId() {
        return kartablId;
    }

    public void setKartablId(String kartablId) {
        this.kartablId = kartablId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String kartablId;
        private String action;
        private String note;

        public Builder() {
        }

        /**
         * Starts from an existing BaseRequest.Builder, whose values go to the superclass
         * constructor, so only kartablId, action and note remain to be set.
         */
        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder kartablId(String val) {
            kartablId = val;
            return this;
        }

        public Builder action(String val) {
            action = val;
            return this;
        }

        public Builder note(String val) {
            note = val;
            return this;
        }

        @Override
        public KartablApproveRequest build() {
            return new KartablApproveRequest(this);
        }
    }
}
