package unnamed;

import com.lannedor.mbank.network.request.CardBalanceRequest;
import com.lannedor.mbank.network.request.CardStatementRequest;
import com.lannedor.mbank.network.request.DepositBalanceRequest;
import com.lannedor.mbank.network.request.DepositStatementRequest;
import com.lannedor.mbank.network.request.EmailDepositStatementRequest;
import com.lannedor.mbank.network.request.GroupDepositStatementRequest;
import com.lannedor.mbank.network.response.CardBalanceResponse;
import com.lannedor.mbank.network.response.CardStatementResponse;
import com.lannedor.mbank.network.response.DepositBalanceResponse;
import com.lannedor.mbank.network.response.DepositStatementResponse;
import com.lannedor.mbank.network.response.GroupDepositStatementResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Balances and statements of deposits and cards, and the e-mailed deposit statement (same paths
 * as EmailStatementService).
 */
public interface BankApi {

    @POST("deposit/balance")
    Call<DepositBalanceResponse> getDepositBalance(@Body DepositBalanceRequest body);

    @POST("deposit/group-statement")
    Call<GroupDepositStatementResponse> getDepositStatement(@Body GroupDepositStatementRequest body);

    @POST("deposit/statement")
    Call<DepositStatementResponse> getDepositStatement(@Body DepositStatementRequest body);

    @POST("card/balance")
    Call<CardBalanceResponse> getCardBalance(@Body CardBalanceRequest body);

    @POST("card/statement")
    Call<CardStatementResponse> getCardStatement(@Body CardStatementRequest body);

    @POST("deposit/email-statement")
    Call<EmailDepositStatementResponse> emailDepositStatement(@Body EmailDepositStatementRequest body);
}
