package unnamed;

import com.lannedor.mbank.network.request.CloudInfoRequest;
import com.lannedor.mbank.network.request.CloudInfoResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The user's cloud backup account information.
 */
public interface CloudInfoService {

    @POST("cloud/user-info")
    Call<CloudInfoResponse> getInformation(@Body CloudInfoRequest body);
}
