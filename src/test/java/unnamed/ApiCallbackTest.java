package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lannedor.mbank.network.request.DepositStatementRequest;
import com.lannedor.mbank.network.response.DepositStatementResponse;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The statement sync's callback: which hook each server answer reaches, and what it does to the session. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {
    private final StringBuilder seen = new StringBuilder();
    private Call<DepositStatementResponse> call;

    private <T> ApiCallback<T> callback() {
        return new ApiCallback<T>() {
            @Override public void onSessionReceived(String session, Response<T> response) { seen.append("session:").append(session); }
            @Override public void onErrorMessage(String errorMessage) { seen.append("message:").append(errorMessage); }
            @Override public void onLogout() { seen.append("logout"); }
            @Override public void onFailed() { seen.append("failed"); }
        };
    }

    /** The hooks that the server's JSON reaches, answered with this HTTP status as Retrofit hands it. */
    private String answer(int status, String json) {
        seen.setLength(0);
        Response<DepositStatementResponse> response = status < 300
                ? Response.success(new Gson().fromJson(json, DepositStatementResponse.class))
                : Response.error(status, ResponseBody.create(MediaType.parse("application/json"), json));
        this.<DepositStatementResponse>callback().onResponse(call, response);
        return seen.toString();
    }

    private static String error(int code) {
        return "{\"error_code\":" + code + ",\"error_message\":\"m" + code + "\"}";
    }

    /** The statement sync's call, to a port where nothing answers. */
    @Before
    public void signedInWithOtpFlag() {
        call = new Retrofit.Builder().baseUrl("http://127.0.0.1:9/").addConverterFactory(GsonConverterFactory.create()).build()
                .create(EmailStatementService.class).getDepositStatement(new DepositStatementRequest.Builder().depositNumber("1").build());
        SessionIdManager.getInstance().setSession("old");
        SettingManager.getInstance().setOtpFingerprintEnabled(true);
    }

    /** The session store outlives the test's application: later tests start signed out. */
    @After
    public void signOut() {
        SessionIdManager.getInstance().clearSession();
    }

    @Test
    public void successStoresTheNewSessionAndClearsTheOtpFlag() {
        assertEquals("session:s2", answer(200, "{\"session_id\":\"s2\",\"statements\":[]}"));
        assertEquals("s2", SessionIdManager.getInstance().getSession());
        assertFalse(SettingManager.getInstance().isOtpFingerprintEnabled());
    }

    @Test
    public void successWithoutSessionFails() {
        assertEquals("failed", answer(200, "{\"statements\":[]}"));
        assertEquals("old", SessionIdManager.getInstance().getSession());
        assertTrue(SettingManager.getInstance().isOtpFingerprintEnabled());
    }

    @Test
    public void expiredSessionLogsOutAndRevokedShowsTheMessage() {
        assertEquals("logout", answer(401, error(67)));
        assertNull(SessionIdManager.getInstance().getSession());
        SessionIdManager.getInstance().setSession("old");
        assertEquals("message:m151", answer(401, error(151)));
        assertNull(SessionIdManager.getInstance().getSession());
    }

    @Test
    public void rejectedOtpSetsTheOtpFlagAndKeepsTheSession() {
        SettingManager.getInstance().setOtpFingerprintEnabled(false);
        assertEquals("message:m33", answer(401, error(33)));
        assertTrue(SettingManager.getInstance().isOtpFingerprintEnabled());
        assertEquals("old", SessionIdManager.getInstance().getSession());
    }

    @Test
    public void otherCodesFailAndKeepTheSession() {
        assertEquals("failed", answer(500, error(1000)));
        assertEquals("old", SessionIdManager.getInstance().getSession());
    }

    @Test
    public void noAnswerFails() {
        ApiCallback<DepositStatementResponse> callback = callback();
        assertNull(callback.executeAndHandle(call));
        callback.onResponse(call, null);
        assertEquals("failedfailed", seen.toString());
    }
}
