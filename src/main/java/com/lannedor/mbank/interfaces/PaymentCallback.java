/*
 * Retrofit callback for payment requests. On an unsuccessful response it clears the general
 * password in AuthenticationManager and deletes the BaseTransaction. For codes 33 and 72 it shows
 * a snackbar; for other codes it opens an ErrorFragment built from the transaction's header,
 * image, amount and ref_num. Successful responses go to onSuccess. IOException failures open the
 * error screen with id 6 and go to onFail. A null response only ends the progress indicator. Error
 * codes come from NetworkUtil.parseError on the error body.
 */
package com.lannedor.mbank.interfaces;

import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.common.AuthenticationManager;
import com.lannedor.mbank.common.Config;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.fragment.ErrorFragment;
import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.lannedor.mbank.transaction.BaseTransaction;
import com.lannedor.mbank.util.NetworkUtil;
import com.lannedor.mbank.util.SnackUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract public class PaymentCallback<T> implements Callback<T> {
    private final MainActivity activity;
    private BaseResponse baseResponse;
    /**
     * Passed to transaction.delete; the constructor always replaces the -1 default.
     */
    private long transactionId = -1;
    /**
     * Source of the error screen's header, image, amount and tracker id. It is also the record
     * deleted on every server error code except 6.
     */
    private BaseTransaction transaction = null;

    public PaymentCallback(MainActivity activity, BaseTransaction transaction, long transactionId) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.transaction = transaction;
    }

    abstract public void onSuccess(Call<T> call, Response<T> serverResponse);

    abstract public void onFail(Call<T> call, Throwable t);

    @Override
    public void onResponse(Call<T> call, final Response<T> response) {
        // Progress ends first in every branch, including a null response, which reaches no hook.
        activity.finishProgress();
        if (response != null) {
            if (!response.isSuccessful()) {
                baseResponse = NetworkUtil.parseError(response.errorBody());
                // Codes 33 and 72 delete the transaction and show only a snackbar, without opening
                // an error screen.
                if (baseResponse.getErrorCode() == 33) {
                    SnackUtil.makeSnackBar(MBankApplication.appContext, activity.getCurrentFocus(), Snackbar.LENGTH_LONG, SnackType.ERROR, baseResponse.getErrorMessage());
                    AuthenticationManager.getInstance().removeGeneralPassword();
                    transaction.delete(transactionId);
                } else if (baseResponse.getErrorCode() == 72) {
                    SnackUtil.makeSnackBar(MBankApplication.appContext, activity.getCurrentFocus(), Snackbar.LENGTH_LONG, SnackType.ERROR, baseResponse.getErrorMessage());
                    AuthenticationManager.getInstance().removeGeneralPassword();
                    transaction.delete(transactionId);
                } else if (baseResponse.getErrorCode() == 11) {
                    // Code 11 is handled like the general branch: an error screen with the
                    // message, and the transaction deleted inside startErrorFragment.
                    startErrorFragment(11, baseResponse.getErrorMessage());
                    AuthenticationManager.getInstance().removeGeneralPassword();
                } else {
                    // A server code of 6 lands in the network-failure branch of
                    // startErrorFragment, so the transaction is kept and the message is dropped.
                    startErrorFragment(baseResponse.getErrorCode(), baseResponse.getErrorMessage());
                    AuthenticationManager.getInstance().removeGeneralPassword();
                }
            } else {
                // Only successful responses reach a subclass hook. Server errors call neither
                // onSuccess nor onFail.
                onSuccess(call, response);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        activity.finishProgress();
        // A network failure (a timeout, no connection, a refused or broken connection) opens the
        // timeout screen and calls onFail. Other failures reach no handler.
        if (t instanceof IOException) {
            // baseResponse holds whatever an earlier onResponse on this instance parsed, or null.
            // Id 6 ignores the message either way.
            startErrorFragment(6, baseResponse != null ? baseResponse.getErrorMessage() : null);
            onFail(call, t);
        }
        // In develop mode every failure, including IOException ones, also shows a network error
        // snackbar.
        if (Config.DEVELOP_MODE) {
            SnackUtil.makeNetworkErrorSnackBar(MBankApplication.appContext, activity.getCurrentFocus(), t);
        }
    }

    /**
     * Id 6 (a timeout or other network failure) keeps the transaction and sends no message. Every
     * other id deletes the transaction before the screen opens.
     */
    private void startErrorFragment(int errorID, String errorMessage) {
        if (errorID == 6) {
            ErrorFragment errorFragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("error_code", errorID);
            errorFragment.setArguments(bundle);
            // Header picture precedence: the image address, then the image resource id, then the
            // default avatar.
            if (transaction.getImage().isAddressSet())
                errorFragment.setHeaderList(transaction.getHeaderData(), transaction.getImage().getAddress());
            else if (transaction.getImage().isImageResSet())
                errorFragment.setHeaderList(transaction.getHeaderData(), transaction.getImage().getResId());
            else
                errorFragment.setHeaderList(transaction.getHeaderData(), R.drawable.avatar_default);
            errorFragment.setAmount(transaction.getAmount());
            // The tracker id comes from the "ref_num" entry of the transaction's extra data.
            errorFragment.setTrackerId(transaction.getExtraData().get("ref_num"));
            activity.startFragment(errorFragment);
        } else {
            // Deletion runs before the screen is built, yet the transaction's header, image,
            // amount and extras are still read afterwards.
            transaction.delete(transactionId);
            ErrorFragment errorFragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("error_code", errorID);
            // Only this branch passes "error_msg", so the screen for id 6 receives the code alone.
            bundle.putString("error_msg", errorMessage);
            errorFragment.setArguments(bundle);
            if (transaction.getImage().isAddressSet())
                errorFragment.setHeaderList(transaction.getHeaderData(), transaction.getImage().getAddress());
            else if (transaction.getImage().isImageResSet())
                errorFragment.setHeaderList(transaction.getHeaderData(), transaction.getImage().getResId());
            else
                errorFragment.setHeaderList(transaction.getHeaderData(), R.drawable.avatar_default);
            errorFragment.setAmount(transaction.getAmount());
            errorFragment.setTrackerId(transaction.getExtraData().get("ref_num"));
            activity.startFragment(errorFragment);
        }
    }
}
