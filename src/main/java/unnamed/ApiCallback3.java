package unnamed;

import android.view.View;

import com.lannedor.mbank.component.AbstractActivity;
import com.lannedor.mbank.sina.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of the bank calls, built with the host activity and the request's event name
 * (not used here). Progress is finished on every outcome unless the three-argument constructor
 * turns it off.
 * <p>
 * Each outcome runs a chain of hooks: the default of each hook calls the next one, so a subclass
 * handles an outcome in whichever hook of its chain it overrides, and calling super goes on down
 * the chain. Chains, in order:
 * <ul>
 * <li>every response or failure first: onRequestStarted, onCallStarted, onStart, onStarted;</li>
 * <li>2xx with a body: the session id is stored, onSuccessStopProgress runs, then onSuccess,
 * onSuccessResponse, onRequestSuccess, onResponseSuccess, handleResponse, onBodyReceived,
 * onResponseAccepted, onRawResponse;</li>
 * <li>2xx without a body: onEmptyResponse, onPartialSuccess, onNoContent, onNullResponse;</li>
 * <li>error 13, 33, 151 (151 and 67 clear the session, 33 sets the OTP-fingerprint flag): first
 * onAuthenticationFailed, onAuthFailed, onAuthorizationRejected, onRejected, onOtpRejected; then
 * onUnauthorized, onAuthenticationError, onAuthenticationReject, onAuthenticationRequired,
 * onAuthError, onAuthRequired, onAuthorizationRequired, onUnauthorizedResponse, onOtpRequired,
 * and last the error snackbar with the server's message;</li>
 * <li>error 67: onSessionExpired, onSessionIdExpired, onRetry, onRetryResponse;</li>
 * <li>error 150: onPasswordExpired, onPasswordChangeRequired, onSetPasswordRequired,
 * onRegisterRequired;</li>
 * <li>any other error (1000 also shows the unhandled-exception snackbar), with the message as
 * "message,code": the three-argument error hooks, then the two-argument ones, then onError(),
 * onRequestFailed(), and last the error snackbar;</li>
 * <li>a cancelled call: onCanceled, onCancelled, onCancel, onRequestCanceled, onRequestCancelled,
 * onCallCanceled;</li>
 * <li>a transport failure: onNetworkFailure, onNetworkError, onConnectionFailure,
 * onRequestFailure, onRequestTimeOut, onTimeout, onNoInternet, onError(), onRequestFailed(), and
 * last the time-out or network snackbar;</li>
 * <li>after every response onFinally, onFinish(call, response); after every outcome
 * onRequestFinished, onFinish(), onFinished.</li>
 * </ul>
 */
public abstract class ApiCallback3<T> implements Callback<T> {
    private final AbstractActivity activity;
    private final boolean automaticFinishProgress;
    private BaseResponse errorResponse;
    private Throwable failure;

    /**
     * Without a host activity: no progress to finish and no snackbar to show.
     */
    public ApiCallback3() {
        this(null, null);
    }

    public ApiCallback3(AbstractActivity activity, String eventName) {
        this(activity, eventName, true);
    }

    public ApiCallback3(AbstractActivity activity, String eventName, boolean automaticFinishProgress) {
        this.activity = activity;
        this.automaticFinishProgress = automaticFinishProgress;
    }

    /**
     * Runs the call on the calling thread and hands the outcome to the hooks. Null when the call
     * failed.
     */
    public Response<T> execute(Call<T> call) {
        Response<T> response;
        try {
            response = call.execute();
        } catch (Throwable t) {
            onFailure(call, t);
            return null;
        }
        onResponse(call, response);
        return response;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onRequestStarted(call);
        if (automaticFinishProgress)
            finishProgress();
        if (response == null) {
            onNullResponse(call);
        } else if (response.isSuccessful()) {
            T body = response.body();
            if (body == null) {
                onEmptyResponse(call, response);
            } else {
                if (body instanceof com.lannedor.mbank.network.BaseModel.BaseResponse) {
                    String sessionId = ((com.lannedor.mbank.network.BaseModel.BaseResponse) body).getSessionId();
                    if (sessionId != null && !sessionId.isEmpty())
                        SessionIdManager.getInstance().setSession(sessionId);
                }
                onSuccessStopProgress(call, response);
                onSuccess(call, response);
            }
        } else {
            errorResponse = NetworkUtils.parseErrorBody(response.errorBody());
            int errorCode = errorResponse.getErrorCode();
            switch (errorCode) {
                case 33:
                    SettingManager.getInstance().setOtpFingerprintEnabled(true);
                    // fall through
                case 13:
                case 151:
                    if (errorCode == 151)
                        SessionIdManager.getInstance().clearSession();
                    onAuthenticationFailed(call, response);
                    onUnauthorized(call, response);
                    break;
                case 67:
                    SessionIdManager.getInstance().clearSession();
                    onSessionExpired(call, response);
                    break;
                case 150:
                    onPasswordExpired(call, response);
                    break;
                case 1000:
                    runOnUiThread(() -> SnackbarHelper.showUnhandledException(activity, rootView()));
                    // fall through
                default:
                    onError(call, response, errorResponse.getErrorMessage() + "," + errorCode);
                    break;
            }
        }
        if (response != null)
            onFinally(call, response);
        onRequestFinished(call);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onRequestStarted(call);
        if (automaticFinishProgress)
            finishProgress();
        failure = t;
        if (call != null && call.isCanceled() || t instanceof IOException && "Canceled".equals(t.getMessage()))
            onCanceled(call);
        else
            onNetworkFailure(call, t);
        onRequestFinished(call);
    }

    private void finishProgress() {
        runOnUiThread(() -> activity.hideLoading());
    }

    private View rootView() {
        return activity.findViewById(android.R.id.content);
    }

    private void runOnUiThread(Runnable action) {
        if (activity != null)
            activity.runOnUiThread(action);
    }

    private void showDefaultError() {
        if (failure instanceof SocketTimeoutException)
            runOnUiThread(() -> SnackbarHelper.showErrorMessage(activity, rootView(), activity.getString(R.string.time_out_exception)));
        else if (failure != null)
            runOnUiThread(() -> SnackbarHelper.showNoInternet(activity, rootView()));
        else if (errorResponse != null)
            runOnUiThread(() -> SnackbarHelper.showResponseError(activity, rootView(), errorResponse));
    }

    // Start

    public void onRequestStarted(Call<T> call) { onCallStarted(call); }

    public void onCallStarted(Call<T> call) { onStart(call); }

    public void onStart(Call<T> call) { onStarted(call); }

    public void onStarted(Call<T> call) { }

    // 2xx with a body

    public void onSuccessStopProgress(Call<T> call, Response<T> response) { }

    public void onSuccess(Call<T> call, Response<T> response) { onSuccessResponse(call, response); }

    public void onSuccessResponse(Call<T> call, Response<T> response) { onRequestSuccess(call, response); }

    public void onRequestSuccess(Call<T> call, Response<T> response) { onResponseSuccess(call, response); }

    public void onResponseSuccess(Call<T> call, Response<T> response) { handleResponse(call, response); }

    public void handleResponse(Call<T> call, Response<T> response) { onBodyReceived(call, response); }

    public void onBodyReceived(Call<T> call, Response<T> response) { onResponseAccepted(call, response); }

    public void onResponseAccepted(Call<T> call, Response<T> response) { onRawResponse(call, response); }

    public void onRawResponse(Call<T> call, Response<T> response) { }

    // 2xx without a body

    public void onEmptyResponse(Call<T> call, Response<T> response) { onPartialSuccess(call, response); }

    public void onPartialSuccess(Call<T> call, Response<T> response) { onNoContent(call, response); }

    public void onNoContent(Call<T> call, Response<T> response) { onNullResponse(call); }

    public void onNullResponse(Call<T> call) { }

    // 13, 33, 151: rejected credentials

    public void onAuthenticationFailed(Call<T> call, Response<T> response) { onAuthFailed(call, response); }

    public void onAuthFailed(Call<T> call, Response<T> response) { onAuthorizationRejected(call, response); }

    public void onAuthorizationRejected(Call<T> call, Response<T> response) { onRejected(call, response); }

    public void onRejected(Call<T> call, Response<T> response) { onOtpRejected(call, response); }

    public void onOtpRejected(Call<T> call, Response<T> response) { }

    // 13, 33, 151: authentication needed again

    public void onUnauthorized(Call<T> call, Response<T> response) { onAuthenticationError(call, response); }

    public void onAuthenticationError(Call<T> call, Response<T> response) { onAuthenticationReject(call, response); }

    public void onAuthenticationReject(Call<T> call, Response<T> response) { onAuthenticationRequired(call, response); }

    public void onAuthenticationRequired(Call<T> call, Response<T> response) { onAuthError(call, response); }

    public void onAuthError(Call<T> call, Response<T> response) { onAuthRequired(call, response); }

    public void onAuthRequired(Call<T> call, Response<T> response) { onAuthorizationRequired(call, response); }

    public void onAuthorizationRequired(Call<T> call, Response<T> response) { onUnauthorizedResponse(call, response); }

    public void onUnauthorizedResponse(Call<T> call, Response<T> response) { onOtpRequired(call, response); }

    public void onOtpRequired(Call<T> call, Response<T> response) { showDefaultError(); }

    // 67: session expired

    public void onSessionExpired(Call<T> call, Response<T> response) { onSessionIdExpired(call, response); }

    public void onSessionIdExpired(Call<T> call, Response<T> response) { onRetry(call, response); }

    public void onRetry(Call<T> call, Response<T> response) { onRetryResponse(call, response); }

    public void onRetryResponse(Call<T> call, Response<T> response) { }

    // 150: password expired

    public void onPasswordExpired(Call<T> call, Response<T> response) { onPasswordChangeRequired(call, response); }

    public void onPasswordChangeRequired(Call<T> call, Response<T> response) { onSetPasswordRequired(call, response); }

    public void onSetPasswordRequired(Call<T> call, Response<T> response) { onRegisterRequired(call, response); }

    public void onRegisterRequired(Call<T> call, Response<T> response) { }

    // Other error codes, with "message,code"

    public void onError(Call<T> call, Response<T> response, String message) { onServerError(call, response, message); }

    public void onServerError(Call<T> call, Response<T> response, String message) { onRequestFail(call, response, message); }

    public void onRequestFail(Call<T> call, Response<T> response, String message) { onErrorMessage(call, response, message); }

    public void onErrorMessage(Call<T> call, Response<T> response, String message) { onErrorResponse(call, response, message); }

    public void onErrorResponse(Call<T> call, Response<T> response, String message) { onRequestError(call, response, message); }

    public void onRequestError(Call<T> call, Response<T> response, String message) { onResponseError(call, response, message); }

    public void onResponseError(Call<T> call, Response<T> response, String message) { onErrorBody(call, response, message); }

    public void onErrorBody(Call<T> call, Response<T> response, String message) { onServerErrorResponse(call, response, message); }

    public void onServerErrorResponse(Call<T> call, Response<T> response, String message) { onSuccessWithMessage(call, response, message); }

    public void onSuccessWithMessage(Call<T> call, Response<T> response, String message) { onServerError(call, response); }

    public void onServerError(Call<T> call, Response<T> response) { onResponseError(call, response); }

    public void onResponseError(Call<T> call, Response<T> response) { onErrorResponse(call, response); }

    public void onErrorResponse(Call<T> call, Response<T> response) { onError(call, response); }

    public void onError(Call<T> call, Response<T> response) { onFailure(call, response); }

    public void onFailure(Call<T> call, Response<T> response) { onResponseFailed(call, response); }

    public void onResponseFailed(Call<T> call, Response<T> response) { onResponseNotSuccessful(call, response); }

    public void onResponseNotSuccessful(Call<T> call, Response<T> response) { onResponseFailure(call, response); }

    public void onResponseFailure(Call<T> call, Response<T> response) { onFailureResponse(call, response); }

    public void onFailureResponse(Call<T> call, Response<T> response) { onUnsuccessful(call, response); }

    public void onUnsuccessful(Call<T> call, Response<T> response) { onUnsuccessfulResponse(call, response); }

    public void onUnsuccessfulResponse(Call<T> call, Response<T> response) { onBadRequest(call, response); }

    public void onBadRequest(Call<T> call, Response<T> response) { onBadResponse(call, response); }

    public void onBadResponse(Call<T> call, Response<T> response) { onInvalidResponse(call, response); }

    public void onInvalidResponse(Call<T> call, Response<T> response) { onBusinessError(call, response); }

    public void onBusinessError(Call<T> call, Response<T> response) { onUnexpectedResponse(call, response); }

    public void onUnexpectedResponse(Call<T> call, Response<T> response) { onForbiddenResponse(call, response); }

    public void onForbiddenResponse(Call<T> call, Response<T> response) { onResponseBlocked(call, response); }

    public void onResponseBlocked(Call<T> call, Response<T> response) { onError(); }

    public void onError() { onRequestFailed(); }

    public void onRequestFailed() { showDefaultError(); }

    // Cancelled call

    public void onCanceled(Call<T> call) { onCancelled(call); }

    public void onCancelled(Call<T> call) { onCancel(call); }

    public void onCancel(Call<T> call) { onRequestCanceled(call); }

    public void onRequestCanceled(Call<T> call) { onRequestCancelled(call); }

    public void onRequestCancelled(Call<T> call) { onCallCanceled(call); }

    public void onCallCanceled(Call<T> call) { }

    // Transport failure

    public void onNetworkFailure(Call<T> call, Throwable t) { onNetworkError(call, t); }

    public void onNetworkError(Call<T> call, Throwable t) { onConnectionFailure(call, t); }

    public void onConnectionFailure(Call<T> call, Throwable t) { onRequestFailure(call, t); }

    public void onRequestFailure(Call<T> call, Throwable t) { onRequestTimeOut(call, t); }

    public void onRequestTimeOut(Call<T> call, Throwable t) { onTimeout(call); }

    public void onTimeout(Call<T> call) { onNoInternet(call); }

    public void onNoInternet(Call<T> call) { onError(); }

    // End of every response, then of every outcome

    public void onFinally(Call<T> call, Response<T> response) { onFinish(call, response); }

    public void onFinish(Call<T> call, Response<T> response) { }

    public void onRequestFinished(Call<T> call) { onFinish(); }

    public void onFinish() { onFinished(); }

    public void onFinished() { }
}
