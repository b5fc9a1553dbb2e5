package unnamed;

import com.lannedor.mbank.network.request.AutoEventListRequest;
import com.lannedor.mbank.network.request.CancelAutoTransferRequest;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.AutoEventListResponse;
import com.lannedor.mbank.network.response.CancelAutoAchTransferResponse;
import com.lannedor.mbank.network.response.CancelAutoTransferResponse;
import com.lannedor.mbank.network.response.OwnerResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Owner lookup, the list of automatic (standing) transfers and their cancelling, same paths as
 * ApiService.
 */
public interface AutoEventService {

    @POST("public/owner")
    Call<OwnerResponse> getOwner(@Body OwnerRequest body);

    @POST("deposit/auto-transfer-list")
    Call<AutoEventListResponse> getAutoEventList(@Body AutoEventListRequest body);

    @POST("deposit/cancel-auto-transfer")
    Call<CancelAutoTransferResponse> cancelAutoTransfer(@Body CancelAutoTransferRequest body);

    @POST("deposit/cancel-auto-ach-transfer")
    Call<CancelAutoAchTransferResponse> cancelAutoAchTransfer(@Body CancelAutoTransferRequest body);
}
