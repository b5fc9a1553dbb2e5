package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-in with username and password (sent in eauth), plus the registered mobile number and the
 * customer's cif.
 */
public class LoginRequest extends BaseRequest {

    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;
    @SerializedName("cif")
    @Expose
    private String cif;

    private LoginRequest(Builder builder) {
        super(builder);
        mobileNumber = builder.mobileNumber;
        cif = builder.cif;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String mobileNumber;
        private String cif;

        public Builder() {
        }

        @Override
        public Builder username(String username) {
            super.username(username);
            return this;
        }

        @Override
        public Builder password(String password) {
            super.password(password);
            return this;
        }

        public Builder mobileNumber(String val) {
            mobileNumber = val;
            return this;
        }

        public Builder cif(String val) {
            cif = val;
            return this;
        }

        @Override
        public LoginRequest build() {
            return new LoginRequest(this);
        }
    }
}
