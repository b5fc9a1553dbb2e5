/*
 * Resolves an account owner's name for a number. A locally cached name is used first; otherwise a
 * resource flag selects either a paid inquiry through RequestHandler or a direct ApiService owner
 * request. One shared instance keeps the number, type, activity, view and callbacks from the last
 * start call, and every path reads them from those fields, so start must run before any lookup.
 * Fetched names are saved to the Cache table and passed on trimmed.
 */
package unnamed;

import com.orm.SugarRecord;
import android.view.View;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.databaseModel.Cache;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.response.OwnerResponse;
import com.lannedor.mbank.sina.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OwnerLookup {

    public String number;
    /**
     * Default for a first start with a null type; later null arguments keep the previous call's
     * type on the shared instance.
     */
    public AccountType accountType = AccountType.CARD_SHETAB;
    public SuccessCallback successCallback;
    public ErrorCallback errorCallback;
    public BaseActivity activity;
    public View view;

    public static OwnerLookup instance;

    public static OwnerLookup getInstance() {
        if (instance == null) {
            instance = new OwnerLookup();
        }
        return instance;
    }

    public void start(String number, AccountType accountType, BaseActivity activity, View view, SuccessCallback successCallback, ErrorCallback errorCallback) {
        this.number = number;
        if (accountType != null) {
            this.accountType = accountType;
        }
        this.activity = activity;
        this.view = view;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        fetchOwner();
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public String getNumber() {
        return number;
    }

    public final AccountType getAccountType() {
        return accountType;
    }

    public void fetchOwner() {
        // The cache is queried twice on a hit, and a cached name is returned without trimming.
        if (findCachedOwner() != null) {
            successCallback.onSuccess(findCachedOwner());
        } else {
            if (getActivity().getResources().getBoolean(R.bool.is_asr24_services)) {
                requestPaidOwner();
            } else {
                requestOwnerFromServer();
            }
        }
    }

    public final void requestOwnerFromServer() {
        // CARD_SHETAB is sent as CARD; any other type is sent by its own enum name.
        OwnerRequest request = OwnerRequest.newBuilder()
                .number(getNumber())
                .type((getAccountType() == AccountType.CARD_SHETAB ? AccountType.CARD : getAccountType()).name())
                .pan(AccountManager.getInstance().getPan())
                .build();

        ApiClient3
                .getInstance()
                .createService(ApiService.class)
                .getOwner(request)
                .enqueue(new ApiResponseCallback<OwnerResponse>(activity, "get_owner") {
                    @Override
                    public void onSuccess(Call<OwnerResponse> call, Response<OwnerResponse> response) {
                        // A null name is passed to the callback unchanged and still cached.
                        String owner = response.body().getName();
                        if (owner != null) {
                            owner = owner.trim();
                        }
                        successCallback.onSuccess(owner);
                        saveCache(owner, getNumber(), getAccountType());
                    }

                    @Override
                    public void onError(Call<OwnerResponse> call, Response<OwnerResponse> response, String errorMessage) {
                        BaseResponse n = NetworkUtils.parseErrorBody(response.errorBody());
                        int code = n.getErrorCode();
                        String msg = n.getErrorMessage();
                        // Only error code 59 reaches the error callback, carrying the server
                        // message; any other code gets no callback.
                        if (code == 59)
                            errorCallback.onError(msg);

                    }

                    @Override
                    public void onNetworkFailure(Call<OwnerResponse> call, Throwable t) {
                        // A network failure reports a null message.
                        errorCallback.onError(null);
                    }
                });
    }

    public final String findCachedOwner() {
        // Matches on number only, ignoring type; with several rows, the first one returned wins.
        List<Cache> list = SugarRecord.find(Cache.class, "`number`=?", getNumber());
        if (list != null && list.size() != 0) {
            return list.get(0).getOwner();
        }
        return null;
    }

    public final void requestPaidOwner() {
        // The inquiry fee comes from the fixed amount 10000 through MoneyFormatter.parseAmount,
        // sent in string form.
        String ownerPrice = String.valueOf(MoneyFormatter.parseAmount("10000"));
        RequestHandler.getInstance().inquireOwner(activity, view, getNumber(), ownerPrice, this::saveOwnerAndNotify, this::notifyError);
    }

    private void saveOwnerAndNotify(String owner) {
        // The name is cached as received, and only the copy passed to the callback is trimmed.
        Cache.newBuilder()
                .number(getNumber())
                .owner(owner)
                .type((accountType == AccountType.CARD_SHETAB ? AccountType.CARD.name() : accountType.name()))
                .build()
                .save();
        owner = owner.trim();
        successCallback.onSuccess(owner);
    }

    private void notifyError(String message) {
        // The inquiry's message is dropped, and the error callback gets null.
        errorCallback.onError(null);
    }

    public final void saveCache(String owner, String number, AccountType accountType) {
        // Uses the same CARD_SHETAB-to-CARD mapping as the request, so cached rows carry the type
        // name that was sent.
        Cache.newBuilder()
                .number(number)
                .owner(owner)
                .type((accountType == AccountType.CARD_SHETAB ? AccountType.CARD.name() : accountType.name()))
                .build()
                .save();
    }

    public interface SuccessCallback {
        void onSuccess(String owner);
    }

    public interface ErrorCallback {
        void onError(String errorMessage);
    }
}
