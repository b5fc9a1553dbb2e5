package unnamed;

import com.lannedor.mbank.network.request.CartableApproveRequest;
import com.lannedor.mbank.network.request.CartableCancelRequest;
import com.lannedor.mbank.network.request.CartableExecuteRequest;
import com.lannedor.mbank.network.request.GetCartablesRequest;
import com.lannedor.mbank.network.response.CartableBean;
import com.lannedor.mbank.network.response.GetCartablesResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The cartable: the items (transfers waiting for the signers of their source), a page at a time,
 * and the actions on one item: approve, cancel, execute; each action answers with the item as it
 * now stands.
 */
public interface CartableApi {

    @POST("cartable/list")
    Call<GetCartablesResponse> getCartableList(@Body GetCartablesRequest body);

    @POST("cartable/approve")
    Call<CartableBean> approveCartable(@Body CartableApproveRequest body);

    @POST("cartable/cancel")
    Call<CartableBean> cancelCartable(@Body CartableCancelRequest body);

    @POST("cartable/execute")
    Call<CartableBean> executeCartable(@Body CartableExecuteRequest body);
}
