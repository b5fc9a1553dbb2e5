package unnamed;

import com.lannedor.mbank.network.request.BillinquiryRequest;

import io.reactivex.Observable;

/**
 * Traffic fines inquiry from the bank server.
 */
public class BillFinesRepository {

    public Observable<ApiResponse2> getBillFines(BillinquiryRequest request) {
        return ApiClient3.getInstance().createService(BillService.class).getBillFines(request);
    }
}
