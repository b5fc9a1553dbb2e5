package unnamed;

import com.lannedor.mbank.network.request.AutoTransferStatusRequest;
import com.lannedor.mbank.network.response.AutoTransferStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The state of the scheduled (automatic) transfers of an event.
 */
public interface AutoTransferApi {

    @POST("deposit/auto-transfer-status")
    Call<AutoTransferStatusResponse> getAutoTransferStatus(@Body AutoTransferStatusRequest body);
}
