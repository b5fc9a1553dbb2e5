package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Approves (or rejects, by action) a cartable item with a note.
 */
public class CartableApproveRequest extends BaseRequest {

    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("cartable_id")
    @Expose
    private String cartableId;
    @SerializedName("note")
    @Expose
    private String note;

    private CartableApproveRequest(Builder builder) {
        super(builder);
        action = builder.action;
        cartableId = builder.cartableId;
        note = builder.note;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String action;
        private String cartableId;
        private String note;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder action(String val) {
            action = val;
            return this;
        }

        public Builder cartableId(String val) {
            cartableId = val;
            return this;
        }

        public Builder note(String val) {
            note = val;
            return this;
        }

        @Override
        public CartableApproveRequest build() {
            return new CartableApproveRequest(this);
        }
    }
}
