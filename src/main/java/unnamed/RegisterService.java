package unnamed;

import com.lannedor.mbank.network.request.ActivateRequest;
import com.lannedor.mbank.network.response.ActivateResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sends the activation code of a mobile number.
 */
public interface RegisterService {

    @POST("user/activate")
    Call<ActivateResponse> activate(@Body ActivateRequest body);
}
