package unnamed;

import android.view.View;

import com.veldetor.payboom.PayBoomListener;
import com.veldetor.payboom.models.MerchantQRInfo;
import com.veldetor.payboom.models.Promotion;
import com.veldetor.payboom.models.SendInvoiceResponse;

import java.util.List;

import retrofit2.Response;

/**
 * A PayBoomListener that ignores every event, so callers override only the ones they handle.
 */
public abstract class PayboomCallback implements PayBoomListener {

    @Override
    public void onScanKeyClicked(View v) {
    }

    @Override
    public void onPromotionClicked(Promotion promotion) {
    }

    @Override
    public void onError(int errorCode, String errorText, String errorMessage) {
    }

    @Override
    public void onGetLocation() {
    }

    @Override
    public void onGetMerchantAndInvoiceInfo(MerchantQRInfo model) {
    }

    @Override
    public void onPaymentError(String referenceCode, String status) {
    }

    @Override
    public void onPaymentSuccessfully(String url) {
    }

    @Override
    public void onPaymentFailed(String referenceCode, String status) {
    }

    @Override
    public void onCreateInvoiceSuccessfully(Response<SendInvoiceResponse> response) {
    }

    @Override
    public void onRegisteredBefore() {
    }

    @Override
    public void onToken(String token) {
    }

    @Override
    public void onAccountId(long id) {
    }

    @Override
    public void onGetOfferPromotion(List<Promotion> temp_promotionList) {
    }
}
