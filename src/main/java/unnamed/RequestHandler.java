package unnamed;

import android.view.View;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.OwnerResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Looks up the owner name of a destination number (card, deposit or IBAN, its type read from the
 * number) before a transfer or payment to it. The owner service takes no amount, so the amount
 * the screens pass is not sent. An error answer goes to the ErrorListener with its message
 * ("message,code") and is shown as ApiCallback3 shows it.
 */
public class RequestHandler {

    public interface OwnerCallback {
        void onSuccess(String owner);
    }

    public interface ErrorListener {
        void onError(String errorMessage);
    }

    private static RequestHandler instance;

    public static synchronized RequestHandler getInstance() {
        if (instance == null)
            instance = new RequestHandler();
        return instance;
    }

    public void requestOwner(BaseActivity activity, View contentView, String number, String amount,
                             OwnerCallback callback, ErrorListener errorListener) {
        AccountType type = AccountType.getAccountType(number);
        OwnerRequest request = OwnerRequest.newBuilder()
                .number(number)
                .type((type == AccountType.CARD_SHETAB ? AccountType.CARD : type).name())
                .pan(AccountManager.getInstance().getPan())
                .build();
        ServiceProvider.getInstance().create(ApiService.class).getOwner(request)
                .enqueue(new ApiCallback3<OwnerResponse>(activity, "get_owner") {
                    @Override
                    public void onSuccess(Call<OwnerResponse> call, Response<OwnerResponse> response) {
                        if (response.body() != null)
                            callback.onSuccess(response.body().getName());
                    }

                    @Override
                    public void onError(Call<OwnerResponse> call, Response<OwnerResponse> response, String message) {
                        errorListener.onError(message);
                        super.onError(call, response, message);
                    }
                });
    }

    public void requestPayment(BaseActivity activity, View contentView, String number, String amount,
                               OwnerCallback callback, ErrorListener errorListener) {
        requestOwner(activity, contentView, number, amount, callback, errorListener);
    }

    public void inquireOwner(BaseActivity activity, View contentView, String number, String amount,
                             OwnerCallback callback, ErrorListener errorListener) {
        requestOwner(activity, contentView, number, amount, callback, errorListener);
    }
}
