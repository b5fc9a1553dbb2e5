package unnamed;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.network.ServiceType;

import retrofit2.Call;
import retrofit2.Response;

/**
 * ApiCallback2 for the call of a BaseTransaction. Its chains go on where ApiCallback2's end, so
 * a subclass overrides whichever name it uses: onTransactionResponse, handleTopUpResponse,
 * onCallSucceeded, onCallSuccess, onSucceeded, onTransferSuccess; onTransactionFailure,
 * onCallFailed, onCallFailure, onFailed, onTransferError.
 */
public abstract class ApiCallback4<T> extends ApiCallback2<T> {

    public ApiCallback4(BaseActivity activity, BaseTransaction transaction) {
        super(activity, transaction);
    }

    public ApiCallback4(BaseActivity activity, BaseTransaction transaction, ServiceType serviceType) {
        super(activity, transaction, serviceType);
    }

    @Override
    public void onRequestSucceeded(Call<T> call, Response<T> response) {
        onTransactionResponse(call, response);
    }

    public void onTransactionResponse(Call<T> call, Response<T> response) {
        handleTopUpResponse(call, response);
    }

    public void handleTopUpResponse(Call<T> call, Response<T> response) {
        onCallSucceeded(call, response);
    }

    public void onCallSucceeded(Call<T> call, Response<T> response) {
        onCallSuccess(call, response);
    }

    public void onCallSuccess(Call<T> call, Response<T> response) {
        onSucceeded(call, response);
    }

    public void onSucceeded(Call<T> call, Response<T> response) {
        onTransferSuccess(call, response);
    }

    public void onTransferSuccess(Call<T> call, Response<T> response) {
    }

    @Override
    public void onRequestFailed(Call<T> call, Throwable t) {
        onTransactionFailure(call, t);
    }

    public void onTransactionFailure(Call<T> call, Throwable t) {
        onCallFailed(call, t);
    }

    public void onCallFailed(Call<T> call, Throwable t) {
        onCallFailure(call, t);
    }

    public void onCallFailure(Call<T> call, Throwable t) {
        onFailed(call, t);
    }

    public void onFailed(Call<T> call, Throwable t) {
        onTransferError(call, t);
    }

    public void onTransferError(Call<T> call, Throwable t) {
    }
}
