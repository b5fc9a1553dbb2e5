/*
 * Builds the encrypted auth payload sent with network requests. Callers fill a Builder with
 * session and credential fields, and build() passes it to the BaseRequest constructor. The
 * constructor picks a session ID, keeps a plain copy of the fields in auth for the SMS helper
 * strings, writes the non-null fields as a JSON object and stores its AES-encrypted form in eauth.
 * Only eauth goes into the Gson body, because auth is transient.
 */
package com.lannedor.mbank.network.BaseModel;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.sina.R;
import com.google.gson.annotations.SerializedName;

import javax.crypto.spec.SecretKeySpec;

import unnamed.AesCipher;
import unnamed.SessionIdManager;

public class BaseRequest {

    /**
     * Encrypted JSON of the credentials. After the Builder-based constructor it is never null,
     * because a null cipher result is replaced by an empty string.
     */
    @SerializedName("eauth")
    private String eauth;
    /**
     * Plain copy of the credentials, set only by the Builder-based constructor. It is transient,
     * so Gson leaves it out of the request body.
     */
    private transient Builder auth;


    public static char smsSeparator = ',';

    public BaseRequest() {
    }

    /**
     * Puts smsSeparator before and between expiry, CVV2 and PIN. For example, expireDate "E", cvv2
     * "C" and pin "P" give ",E,C,P". A null field appears as the text null, and auth must have
     * been set by the Builder-based constructor.
     */
    public String getCardSmsAuth() {
        return smsSeparator + auth.getExpireDate() + smsSeparator + auth.getCvv2() + smsSeparator + auth.getPin();
    }

    /**
     * Same layout with username and password, for example ",u,p".
     */
    public String getDepositSmsAuth() {
        return smsSeparator + auth.getUsername() + smsSeparator + auth.getPassword();
    }

    public BaseRequest(Builder builder) {
        // An explicit session ID wins. Otherwise the stored session is added only when the
        // add_session_to_all_requests resource flag is true, and if it is false no session is
        // sent.
        String sessionID = builder.getSessionId() != null ? builder.getSessionId()
                : (MBankApplication.appContext.getResources().getBoolean(R.bool.add_session_to_all_requests)) ? SessionIdManager.getInstance().getSession() : null;

        // Copies the fields into a new Builder, so later changes to the caller's builder do not
        // alter auth. secondPasswordType is not carried over.
        Builder authBuilder = new Builder();
        if (sessionID != null)
            authBuilder.sessionId(sessionID);
        authBuilder.username(builder.username);
        authBuilder.password(builder.password);
        authBuilder.cvv2(builder.cvv2);
        authBuilder.expireDate(builder.expireDate);
        authBuilder.pin(builder.pin);
        authBuilder.ticketNumber(builder.ticketNumber);
        auth = authBuilder;

        // The JSON is built by hand. Each non-null field adds a "key":"value", pair, and only
        // username, password and ticket number pass through jsonEscape.
        String eauthStr = "";
        eauthStr += "{";
        eauthStr += sessionID != null ? "\"session_id\":\"" + sessionID + "\"," : "";
        eauthStr += builder.username != null ? "\"username\":\"" + jsonEscape(builder.username) + "\"," : "";
        eauthStr += builder.password != null ? "\"password\":\"" + jsonEscape(builder.password) + "\"," : "";
        eauthStr += builder.cvv2 != null ? "\"cvv2\":\"" + builder.cvv2 + "\"," : "";
        eauthStr += builder.expireDate != null ? "\"exp_date\":\"" + builder.expireDate + "\"," : "";
        eauthStr += builder.pin != null ? "\"pin\":\"" + builder.pin + "\"," : "";
        eauthStr += builder.ticketNumber != null ? "\"ticket_number\":\"" + jsonEscape(builder.ticketNumber) + "\"," : "";
        // secondPasswordType is written last and without a comma, so the trim below only removes a
        // comma left behind when it is null.
        eauthStr += builder.secondPasswordType != null ? "\"secondPasswordType\":\"" + builder.secondPasswordType + "\"" : "";
        // Example: with only username "u" and pin "1234" set, the result is
        // {"username":"u","pin":"1234"} once the trailing comma is cut. With no fields set, the
        // result is {}.
        if (eauthStr.endsWith(","))
            eauthStr = eauthStr.substring(0, eauthStr.length() - 1);
        eauthStr += "}";

        try {
            // The AES key is the byte form of the string returned by the native getAPIKey method.
            SecretKeySpec secretKey = new SecretKeySpec(getAPIKey().getBytes(), "AES");
            eauthStr = AesCipher.encrypt(secretKey, eauthStr, false);
        } catch (Exception e) {
            SecretKeySpec secretKey = new SecretKeySpec(getAPIKey().getBytes(), "AES");
            eauthStr = AesCipher.encrypt(secretKey, eauthStr, false);
        }

        // A null cipher result is stored as an empty string.
        this.eauth = eauthStr != null ? eauthStr : "";
    }

    /**
     * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled.
     * For example, a"b becomes a\"b.
     */
    private static String jsonEscape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Mutable holder of credential fields. Each setter returns this for chaining, and build()
     * hands the holder to the BaseRequest constructor, which reads it but does not modify it.
     */
    public static class Builder {
        private String sessionId;
        private String username;
        private String password;
        private String cvv2;
        private String expireDate;
        private String pin;
        private String ticketNumber;
        private String secondPasswordType;

        public Builder() {
            // do nothing.
        }

        /**
         * Copy constructor that takes every field, including secondPasswordType.
         */
        public Builder(Builder builder) {
            this.sessionId = builder.getSessionId();
            this.username = builder.getUsername();
            this.password = builder.getPassword();
            this.cvv2 = builder.getCvv2();
            this.expireDate = builder.getExpireDate();
            this.pin = builder.getPin();
            this.ticketNumber = builder.getTicketNumber();
            this.secondPasswordType = builder.getSecondPasswordType();
        }

        public String getCvv2() {
            return cvv2;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public String getPassword() {
            return password;
        }

        public String getPin() {
            return pin;
        }

        public String getSecondPasswordType() {
            return secondPasswordType;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getTicketNumber() {
            return ticketNumber;
        }

        public String getUsername() {
            return username;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder cvv2(String cvv2) {
            this.cvv2 = cvv2;
            return this;
        }

        public Builder expireDate(String expireDate) {
            this.expireDate = expireDate;
            return this;
        }

        public Builder ticketNumber(String v) {
            this.ticketNumber = v;
            return this;
        }

        public Builder pin(String pin) {
            this.pin = pin;
            return this;
        }

        public Builder secondPasswordType(String secondPasswordType) {
            this.secondPasswordType = secondPasswordType;
            return this;
        }

        public BaseRequest build() {
            return new BaseRequest(this);
        }
    }

    public static native String  getAPIKey();
}
