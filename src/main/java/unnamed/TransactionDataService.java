package unnamed;

import com.lannedor.mbank.network.request.TransactionDataRequestModel;
import com.lannedor.mbank.network.response.TransactionDataResponseModel;
import com.lannedor.mbank.network.response.TransactionsDataResponseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The accounting service of the transaction server: sends the app's transactions, one or a batch,
 * and answers with their categories and details. The token is "Bearer &lt;accounting token&gt;".
 */
public interface TransactionDataService {

    @POST("transaction-data")
    Call<TransactionDataResponseModel> setTransactionData(@Header("Authorization") String token, @Body TransactionDataRequestModel body);

    @POST("transaction-data/batch")
    Call<TransactionsDataResponseModel> setTransactionsData(@Header("Authorization") String token, @Body List<TransactionDataRequestModel> body);
}
