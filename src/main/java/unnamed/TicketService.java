package unnamed;

import com.lannedor.mbank.network.request.GenerateTicketMainRequest;
import com.lannedor.mbank.network.response.GenerateTicketResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The deposit ticket asked for with the user's password or the session alone (the request has no
 * other fields); the same endpoint as TransferService.generateDepositTicket.
 */
public interface TicketService {

    @POST("deposit/ticket")
    Call<GenerateTicketResponse> generateDepositTicket(@Body GenerateTicketMainRequest body);
}
