package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangeUsernameRequest extends BaseRequest {

    @SerializedName("current_username")
    @Expose
    private String currentUsername;
    @SerializedName("new_username")
    @Expose
    private String newUsername;

    private ChangeUsernameRequest(Builder builder) {
        super(builder);
        currentUsername = builder.currentUsername;
        newUsername = builder.newUsername;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String currentUsername;
        private String newUsername;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder currentUsername(String val) {
            currentUsername = val;
            return this;
        }

        public Builder newUsername(String val) {
            newUsername = val;
            return this;
        }

        @Override
        public ChangeUsernameRequest build() {
            return new ChangeUsernameRequest(this);
        }
    }
}
