package unnamed;

import com.lannedor.mbank.network.request.CardStatementRequest;
import com.lannedor.mbank.network.request.DepositBalanceRequest;
import com.lannedor.mbank.network.request.DepositStatementRequest;
import com.lannedor.mbank.network.request.EmailDepositStatementRequest;
import com.lannedor.mbank.network.request.GroupDepositStatementRequest;
import com.lannedor.mbank.network.response.CardStatementResponse;
import com.lannedor.mbank.network.response.DepositBalanceResponse;
import com.lannedor.mbank.network.response.DepositStatementResponse;
import com.lannedor.mbank.network.response.GroupDepositStatementResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Balances and statements of deposits, cards and kala cards, and the e-mailed deposit statement.
 */
public interface EmailStatementService {

    @POST("deposit/group-statement")
    Call<GroupDepositStatementResponse> getDepositStatement(@Body GroupDepositStatementRequest body);

    @POST("deposit/statement")
    Call<DepositStatementResponse> getDepositStatement(@Body DepositStatementRequest body);

    @POST("deposit/balance")
    Call<DepositBalanceResponse> getDepositBalance(@Body DepositBalanceRequest body);

    @POST("card/statement")
    Call<CardStatementResponse> getCardStatement(@Body CardStatementRequest body);

    @POST("wallet-service/api/v1/kala-card/customer/balance")
    Call<KalaCardBalanceResponse> getKalaCardBalance(@Body KalaCardBalanceRequest body);

    @POST("wallet-service/api/v1/kala-card/customer/statement")
    Call<KalaCardStatementResponse> getKalaCardStatement(@Body KalaCardStatementRequest body);

    @POST("deposit/email-statement")
    Call<BaseResponse> emailDepositStatement(@Body EmailDepositStatementRequest body);
}
