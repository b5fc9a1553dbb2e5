package unnamed;

import android.view.View;

import com.lannedor.mbank.component.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Retrofit callback of a transaction's payment call, made with the host activity and the
 * transaction. The activity's progress goes when the answer (or a failure) comes, as ApiCallback2's does; a
 * 2xx answer goes to onSuccess; an error answer shows the server's message and,
 * like a transport failure, goes to onFailure.
 * <p>
 * The screens name the hooks differently; each default calls the next one, so a subclass
 * overrides whichever it uses: onSuccess, onRequestSucceeded, onCallSuccess; onFailure,
 * onRequestFailed, onCallFailure.
 */
public abstract class BambooTransferCallback<T> implements Callback<T> {
    public final BaseActivity activity;
    public final BaseTransaction transaction;

    public BambooTransferCallback(BaseActivity activity, BaseTransaction transaction) {
        this.activity = activity;
        this.transaction = transaction;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (activity != null)
            activity.runOnUiThread(activity::hideLoading);
        if (response.isSuccessful()) {
            onSuccess(call, response);
            return;
        }
        if (activity != null) {
            BaseResponse error = NetworkUtils.parseErrorBody(response.errorBody());
            View root = activity.findViewById(android.R.id.content);
            activity.runOnUiThread(() -> SnackbarHelper.showResponseError(activity, root, error));
        }
        onFailure(call, new HttpException(response));
    }

    public void onSuccess(Call<T> call, Response<T> response) {
        onRequestSucceeded(call, response);
    }

    public void onRequestSucceeded(Call<T> call, Response<T> response) {
        onCallSuccess(call, response);
    }

    public void onCallSuccess(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (activity != null && !(t instanceof HttpException))
            activity.runOnUiThread(activity::hideLoading);
        onRequestFailed(call, t);
    }

    public void onRequestFailed(Call<T> call, Throwable t) {
        onCallFailure(call, t);
    }

    public void onCallFailure(Call<T> call, Throwable t) {
    }
}
