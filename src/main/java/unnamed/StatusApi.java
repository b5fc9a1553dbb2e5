package unnamed;

import com.lannedor.mbank.network.request.RequestStatusRequest;
import com.lannedor.mbank.network.response.RequestStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The state of an earlier request whose answer was lost.
 */
public interface StatusApi {

    @POST("user/request-status")
    Call<RequestStatusResponse> getRequestStatus(@Body RequestStatusRequest body);
}
