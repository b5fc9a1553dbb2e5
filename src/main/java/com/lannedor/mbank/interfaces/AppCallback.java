/*
 * Base Retrofit callback that turns each HTTP outcome into one of seven abstract hooks, after
 * ending the activity's progress indicator and showing a snackbar where the case needs one.
 * Unsuccessful responses are parsed into a BaseResponse and dispatched on its error code. A
 * charge-specific parser is used when the request host matches the charge server string.
 * Successful bodies are cast to BaseResponse, and their session id is stored in SessionIdManager
 * before onRequestSuccess runs. Some error codes clear that stored session id instead.
 */
package com.lannedor.mbank.interfaces;

import com.google.android.material.snackbar.Snackbar;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import unnamed.SessionIdManager;
import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.lannedor.mbank.util.NetworkUtil;
import com.lannedor.mbank.util.SnackUtil;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AppCallback<T> implements Callback<T> {
    private final BaseActivity activity;
    /**
     * Set by each non-null response, from either the parsed error body or the success body, and
     * read only within that same onResponse call.
     */
    private BaseResponse baseResponse;
    /**
     * When false, onResponse leaves the progress indicator running. onFailure ends it in either
     * case.
     */
    private boolean automaticFinishProgress;

    public AppCallback(BaseActivity activity) {
        this.automaticFinishProgress = true;
        this.activity = activity;
    }

    public AppCallback(BaseActivity activity, boolean automaticFinishProgress) {
        this.automaticFinishProgress = true;
        this.activity = activity;
        this.automaticFinishProgress = automaticFinishProgress;
    }

    public abstract void onRequestSuccess(Call<T> call, Response<T> mServerResult);

    public abstract void onRequestFail(Call<T> call, Response<T> mServerResult, String errorMessage);

    public abstract void onAuthenticationReject(Call<T> call, Response<T> mServerResult);

    public abstract void onSessionIdExpired(Call<T> call, Response<T> mServerResult);

    public abstract void onPasswordExpired(Call<T> call, Response<T> mServerResult);

    public abstract void onRequestTimeOut(Call<T> call, Throwable t);

    public abstract void onNullResponse(Call<T> call);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Progress ends before any hook runs, so a progress started inside a hook is not closed by
        // this callback afterwards.
        if (automaticFinishProgress)
            activity.finishProgress();

        if (response == null) {
            SnackUtil.makeNullResponseSnackBar(activity, activity.getCurrentFocus());
            onNullResponse(call);
        } else if (!response.isSuccessful()) {
            // The charge parser is chosen when the request host occurs anywhere in the
            // charge_server_ip string. Otherwise the general parser reads the error body.
            if (MBankApplication.appContext.getString(R.string.charge_server_ip).contains(response.raw().request().url().host()))
                baseResponse = NetworkUtil.parseChargeError(response.errorBody());
            else
                baseResponse = NetworkUtil.parseError(response.errorBody());
            // Codes 13 and 33 show the server message and then reject. Codes 67 and 151 clear the
            // stored session id with no snackbar. Code 150 shows a password change snackbar. Code
            // 167 fails without a snackbar. Any other code shows a result snackbar first.
            switch (baseResponse.getErrorCode()) {
                case 13:
                case 33:
                    SnackUtil.makeSnackBar(activity, activity.getCurrentFocus(), Snackbar.LENGTH_LONG, SnackType.ERROR, baseResponse.getErrorMessage());
                    onAuthenticationReject(call, response);
                    break;
                case 67:
                    SessionIdManager.getInstance().removeGeneralSessionId();
                    onSessionIdExpired(call, response);
                    break;
                case 150:
                    SnackUtil.makePasswordChangeSnackBar(activity, activity.getCurrentFocus(), activity);
                    onPasswordExpired(call, response);
                    break;
                case 151:
                    SessionIdManager.getInstance().removeGeneralSessionId();
                    onAuthenticationReject(call, response);
                    break;
                case 167:
                    // Failure hooks get the message and code joined by a comma: message "x" with
                    // code 167 gives "x,167".
                    onRequestFail(call, response, baseResponse.getErrorMessage() + "," + String.valueOf(baseResponse.getErrorCode()));
                    break;
                case 1000:
                    // The cast requires the callback's activity to be a MainActivity whenever code
                    // 1000 arrives.
                    SnackUtil.makeUnHandledExceptionSnackBar((MainActivity) activity);
                    onRequestFail(call, response, baseResponse.getErrorMessage() + "," + String.valueOf(baseResponse.getErrorCode()));
                    break;
                default:
                    SnackUtil.makeResultSnackBar(activity, activity.getCurrentFocus(), baseResponse);
                    onRequestFail(call, response, baseResponse.getErrorMessage() + "," + String.valueOf(baseResponse.getErrorCode()));
                    break;
            }
        } else {
            // The cast requires T to be a BaseResponse subtype. Each successful response replaces
            // the stored general session id before the subclass sees it.
            baseResponse = (BaseResponse) response.body();
            SessionIdManager.getInstance().setGeneralSessionId(baseResponse.getSessionId());
            onRequestSuccess(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        activity.finishProgress();

        // Every transport failure ends in onRequestTimeOut, whether it is a socket timeout or
        // another error. Only the snackbar text differs.
        if (t instanceof SocketTimeoutException) {
            SnackUtil.makeSnackBar(activity, activity.getCurrentFocus(), Snackbar.LENGTH_LONG, SnackType.ERROR, activity.getResources().getString(R.string.time_out_exception));
        } else {
            SnackUtil.makeNetworkErrorSnackBar(MBankApplication.appContext, activity.getCurrentFocus(), t);
        }
        onRequestTimeOut(call, t);
    }
}
