package unnamed;

import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.response.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sign-in with username and password, the same call as ApiService.login.
 */
public interface AuthApi {

    @POST("user/login")
    Call<LoginResponse> login(@Body LoginRequest body);
}
