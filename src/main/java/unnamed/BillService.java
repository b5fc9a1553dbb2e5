package unnamed;

import com.lannedor.mbank.network.request.BillinquiryRequest;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Bill inquiry: the bill's number, type and mid-session flag in; its bill id, pay id, month,
 * amounts and dates back in the answer's data.
 */
public interface BillService {

    @POST("bill/inquiry")
    Call<BillinquiryRequest> getBillInquiry(@Body BillinquiryRequest body);

    @POST("bill/inquiry")
    Call<BillinquiryRequest> billinquiry(@Body BillinquiryRequest body);

    /**
     * The traffic fines of the plate the request names.
     */
    @POST("bill/fines")
    Observable<ApiResponse2> getBillFines(@Body BillinquiryRequest body);
}
