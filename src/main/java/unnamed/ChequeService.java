package unnamed;

import com.lannedor.mbank.network.request.ChequeBookListRequest;
import com.lannedor.mbank.network.request.ChequeListRequest;
import com.lannedor.mbank.network.request.RegisterChequeRequest;
import com.lannedor.mbank.network.request.RemoveChequeRequest;
import com.lannedor.mbank.network.request.TransferChequeListRequest;
import com.lannedor.mbank.network.response.ChequeBookListResponse;
import com.lannedor.mbank.network.response.ChequeListResponse;
import com.lannedor.mbank.network.response.RegisterChequeResponse;
import com.lannedor.mbank.network.response.RemoveChequeResponse;
import com.lannedor.mbank.network.response.TransferChequeListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Cheque books and their sheets, cheques transferred to the customer, and registering or removing
 * a cheque reminder.
 */
public interface ChequeService {

    @POST("cheque/book-list")
    Call<ChequeBookListResponse> getChequeBookList(@Body ChequeBookListRequest body);

    @POST("cheque/list")
    Call<ChequeListResponse> getChequeList(@Body ChequeListRequest body);

    @POST("cheque/transfer-list")
    Call<TransferChequeListResponse> getTransferChequeList(@Body TransferChequeListRequest body);

    @POST("cheque/register")
    Call<RegisterChequeResponse> registerCheque(@Body RegisterChequeRequest body);

    @POST("cheque/remove")
    Call<RemoveChequeResponse> removeCheque(@Body RemoveChequeRequest body);
}
