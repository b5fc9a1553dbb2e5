package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Changes the sign-in password, or (with the ticket number) the second transfer password.
 */
public class ChangePasswordRequest extends BaseRequest {

    @SerializedName("current_password")
    @Expose
    private String currentPassword;
    @SerializedName("new_password")
    @Expose
    private String newPassword;

    private ChangePasswordRequest(Builder builder) {
        super(builder);
        currentPassword = builder.currentPassword;
        newPassword = builder.newPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String currentPassword;
        private String newPassword;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder currentPassword(String val) {
            currentPassword = val;
            return this;
        }

        public Builder newPassword(String val) {
            newPassword = val;
            return this;
        }

        @Override
        public Builder ticketNumber(String ticketNumber) {
            super.ticketNumber(ticketNumber);
            return this;
        }

        @Override
        public ChangePasswordRequest build() {
            return new ChangePasswordRequest(this);
        }
    }
}
