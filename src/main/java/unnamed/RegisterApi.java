package unnamed;

import com.lannedor.mbank.network.request.RegisterRequest;
import com.lannedor.mbank.network.response.RegisterResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Asks for the activation SMS of a mobile number.
 */
public interface RegisterApi {

    @POST("user/register")
    Call<RegisterResponse> register(@Body RegisterRequest body);
}
