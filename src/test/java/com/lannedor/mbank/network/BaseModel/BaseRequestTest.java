package com.lannedor.mbank.network.BaseModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.spec.SecretKeySpec;

import unnamed.AesCipher;
import unnamed.SessionIdManager;

/** The credentials every bank request carries: eauth, AES with the native API key over JSON; and the SMS auth tails. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    @Before
    @After
    public void noSession() {
        SessionIdManager.getInstance().clearSession();
    }

    /** The eauth JSON, decrypted as the server does, with the native key. */
    private static JsonObject eauth(BaseRequest.Builder builder) {
        String eauth = JsonParser.parseString(new Gson().toJson(builder.build())).getAsJsonObject().get("eauth").getAsString();
        String json = AesCipher.decrypt(new SecretKeySpec(BaseRequest.getAPIKey().getBytes(), "AES"), eauth, true);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void eauthCarriesEveryCredentialUnderTheServersNames() {
        JsonObject all = eauth(new BaseRequest.Builder().sessionId("s1").username("sara").password("pw").cvv2("123")
                .expireDate("0412").pin("9876").ticketNumber("55").secondPasswordType("OTP"));
        assertEquals("{\"session_id\":\"s1\",\"username\":\"sara\",\"password\":\"pw\",\"cvv2\":\"123\",\"exp_date\":\"0412\","
                + "\"pin\":\"9876\",\"ticket_number\":\"55\",\"secondPasswordType\":\"OTP\"}", all.toString());
        // Only what is given goes in; the last comma goes, so the server reads valid JSON.
        assertEquals("{\"username\":\"sara\",\"password\":\"pw\"}", eauth(new BaseRequest.Builder().username("sara").password("pw")).toString());
    }

    @Test
    public void aQuoteAndABackslashInThePasswordAndTicketKeepTheEauthValidJson() {
        JsonObject auth = eauth(new BaseRequest.Builder().password("my\"pass\\1").ticketNumber("t\"5\\5"));
        assertEquals("my\"pass\\1", auth.get("password").getAsString());
        assertEquals("t\"5\\5", auth.get("ticket_number").getAsString());
    }

    @Test
    public void storedSessionGoesWithRequestsThatNameNone() {
        SessionIdManager.getInstance().setSession("stored");
        assertEquals("stored", eauth(new BaseRequest.Builder().pin("1")).get("session_id").getAsString());
        assertEquals("own", eauth(new BaseRequest.Builder().sessionId("own")).get("session_id").getAsString());
        SessionIdManager.getInstance().clearSession();
        assertFalse(eauth(new BaseRequest.Builder().pin("1")).has("session_id"));
    }

    @Test
    public void smsTailsListTheCredentialsAfterTheSeparator() {
        BaseRequest request = new BaseRequest.Builder().username("sara").password("pw").cvv2("123").expireDate("0412").pin("9876").build();
        assertEquals(",0412,123,9876", request.getCardSmsAuth());
        assertEquals(",sara,pw", request.getDepositSmsAuth());
    }
}
