package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Executes an approved cartable item with a note.
 */
public class CartableExecuteRequest extends BaseRequest {

    @SerializedName("cartable_id")
    @Expose
    private String cartableId;
    @SerializedName("note")
    @Expose
    private String note;

    private CartableExecuteRequest(Builder builder) {
        super(builder);
        cartableId = builder.cartableId;
        note = builder.note;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String cartableId;
        private String note;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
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
        public CartableExecuteRequest build() {
            return new CartableExecuteRequest(this);
        }
    }
}
