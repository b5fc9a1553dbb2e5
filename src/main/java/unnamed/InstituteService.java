package unnamed;

import com.lannedor.mbank.network.request.InstituteListRequest;
import com.lannedor.mbank.network.response.InstituteListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The institutions that take institutional transfers.
 */
public interface InstituteService {

    @POST("public/institute-list")
    Call<InstituteListResponse> instituteList(@Body InstituteListRequest body);
}
