package unnamed;

import com.lannedor.mbank.network.request.AutoAchTransferRequest;
import com.lannedor.mbank.network.request.AutoTransferRequest;
import com.lannedor.mbank.network.response.AutoAchTransferResponse;
import com.lannedor.mbank.network.response.AutoTransferResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Registers an event's automatic (standing) transfers with the bank: to a deposit of this bank or
 * by ACH to an IBAN, same style of paths as AutoEventService.
 */
public interface AutoTransferService {

    @POST("deposit/auto-transfer")
    Call<AutoTransferResponse> autoTransfer(@Body AutoTransferRequest body);

    @POST("deposit/auto-ach-transfer")
    Call<AutoAchTransferResponse> autoAchTransfer(@Body AutoAchTransferRequest body);
}
