package unnamed;

import com.lannedor.mbank.network.request.AutoEventListRequest;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.AutoEventListResponse;
import com.lannedor.mbank.network.response.OwnerResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Owner lookup and the list of automatic (standing) transfers, same paths as ApiService.
 */
public interface AutoEventService {

    @POST("public/owner")
    Call<OwnerResponse> getOwner(@Body OwnerRequest body);

    @POST("deposit/auto-transfer-list")
    Call<AutoEventListResponse> getAutoEventList(@Body AutoEventListRequest body);
}
