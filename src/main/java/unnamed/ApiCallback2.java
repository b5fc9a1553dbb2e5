package unnamed;

import android.view.View;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.network.ServiceType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Retrofit callback of a payment's call, made with the host activity and the payment (and, on
 * some screens, the service the call went to). The loading view is hidden on every outcome. An
 * error answer keeps its code under "errorCode_response" in PreferenceStore2, shows the server's
 * message and, like a transport failure, goes to onFailure.
 * <p>
 * The screens name the hooks differently; each default calls the next one, so a subclass
 * overrides whichever it uses: onSuccess, handleResponse, onSuccessResponse, onRequestSucceeded;
 * onFailure, onError, handleFailure, onFailureResponse, onFail, onRequestFailed.
 */
public abstract class ApiCallback2<T> implements Callback<T> {
    private final BaseActivity activity;
    private final Object payment;
    private final ServiceType serviceType;

    public ApiCallback2(BaseActivity activity, Object payment) {
        this(activity, payment, null);
    }

    public ApiCallback2(BaseActivity activity, Object payment, ServiceType serviceType) {
        this.activity = activity;
        this.payment = payment;
        this.serviceType = serviceType;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (activity != null)
            activity.runOnUiThread(activity::hideLoading);
        if (response.isSuccessful()) {
            onSuccess(call, response);
            return;
        }
        BaseResponse error = NetworkUtils.parseErrorBody(response.errorBody());
        if (error != null)
            PreferenceStore2.putInt("errorCode_response", error.getErrorCode());
        if (activity != null) {
            View root = activity.findViewById(android.R.id.content);
            activity.runOnUiThread(() -> SnackbarHelper.showResponseError(activity, root, error));
        }
        onFailure(call, new HttpException(response));
    }

    public void onSuccess(Call<T> call, Response<T> response) {
        handleResponse(call, response);
    }

    public void handleResponse(Call<T> call, Response<T> response) {
        onSuccessResponse(call, response);
    }

    public void onSuccessResponse(Call<T> call, Response<T> response) {
        onRequestSucceeded(call, response);
    }

    public void onRequestSucceeded(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (activity != null && !(t instanceof HttpException))
            activity.runOnUiThread(activity::hideLoading);
        onError(call, t);
    }

    public void onError(Call<T> call, Throwable t) {
        handleFailure(call, t);
    }

    public void handleFailure(Call<T> call, Throwable t) {
        onFailureResponse(call, t);
    }

    public void onFailureResponse(Call<T> call, Throwable t) {
        onFail(call, t);
    }

    public void onFail(Call<T> call, Throwable t) {
        onRequestFailed(call, t);
    }

    public void onRequestFailed(Call<T> call, Throwable t) {
    }
}
