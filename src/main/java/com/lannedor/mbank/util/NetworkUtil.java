package com.lannedor.mbank.util;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.lannedor.mbank.network.BaseModel.BaseResponse;

import okhttp3.ResponseBody;
import unnamed.NetworkUtils;

/**
 * Connectivity check and error-body parsing for the com.lannedor.mbank callbacks.
 */
public class NetworkUtil {

    public static boolean isInternetConnected() {
        return NetworkUtils.isConnected();
    }

    /**
     * Shows the network-disconnect snackbar when offline.
     */
    public static boolean isInternetConnected(Activity activity, View view) {
        if (isInternetConnected())
            return true;
        SnackUtil.makeNetworkDisconnectSnackBar(activity, view);
        return false;
    }

    /**
     * Never null: an unreadable body yields an empty BaseResponse (error code 0).
     */
    public static BaseResponse parseError(ResponseBody errorBody) {
        BaseResponse response = null;
        try {
            if (errorBody != null)
                response = new Gson().fromJson(errorBody.charStream(), BaseResponse.class);
        } catch (Exception ignored) {
        }
        return response != null ? response : new BaseResponse();
    }

    /**
     * The charge server answers errors in the same fields.
     */
    public static BaseResponse parseChargeError(ResponseBody errorBody) {
        return parseError(errorBody);
    }
}
