package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.response.LoginResponse;

import bankserver.BankServerCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Response;

/** J3's sign-in call: the app's request, client and callback against the bank-server stand-in over TLS. */
@RunWith(RobolectricTestRunner.class)
public class LoginCallTest extends BankServerCase {

    private static String[] login(String password) {
        String[] seen = new String[2];
        LoginRequest request = new LoginRequest.Builder().username("sara").password(password).build();
        new ApiCallback3<LoginResponse>() {
            @Override
            public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                seen[0] = response.body().getSessionId();
            }

            @Override
            public void onAuthenticationFailed(Call<LoginResponse> call, Response<LoginResponse> response) {
                seen[1] = String.valueOf(response.code());
            }
        }.execute(ApiClient3.getInstance().create(ApiService.class).login(request));
        return seen;
    }

    @Test
    public void rightPasswordOpensASessionAndAWrongOneIsRejected() {
        String[] ok = login("sara1234");
        assertNotNull(ok[0]);
        assertEquals(ok[0], SessionIdManager.getInstance().getSession());
        String[] wrong = login("wrong");
        assertNull(wrong[0]);
        assertNotNull(wrong[1]);
    }
}
