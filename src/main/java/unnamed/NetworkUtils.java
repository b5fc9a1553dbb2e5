package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.google.gson.Gson;
import com.lannedor.mbank.BuildConfig;
import com.lannedor.mbank.MBankApplication;

import java.util.HashMap;

import okhttp3.ResponseBody;

/**
 * Connectivity checks (the Context/View forms show the no-internet snackbar when offline), the
 * headers every bank request carries, and error-body parsing.
 */
public class NetworkUtils {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MBankApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context, View view) {
        if (isConnected())
            return true;
        SnackbarHelper.showNoInternet(context, view);
        return false;
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isNetworkAvailable(Context context, View view) {
        return isConnected(context, view);
    }

    public static boolean checkConnection(Context context, View view) {
        return isConnected(context, view);
    }

    public static boolean checkNetwork(Context context, View view) {
        return isConnected(context, view);
    }

    public static boolean checkNetworkAndNotify(Context context, View view) {
        return isConnected(context, view);
    }

    public static boolean checkNetworkOrShow(Context context, View view) {
        return isConnected(context, view);
    }

    public static boolean checkNetworkAvailable(Context context, View view) {
        return isConnected(context, view);
    }

    public static boolean checkInternetConnection(Context context, View view) {
        return isConnected(context, view);
    }

    public static boolean isAvailable(Context context, View view) {
        return isConnected(context, view);
    }

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean isInternetConnected() {
        return isConnected();
    }

    public static boolean hasInternetConnection() {
        return isConnected();
    }

    public static boolean isVpnConnected() {
        ConnectivityManager cm = (ConnectivityManager) MBankApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || cm.getActiveNetwork() == null)
            return false;
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * A new map on each call, so callers may add to it.
     */
    public static HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Client", "android");
        headers.put("OS", "Android");
        headers.put("OS_VERSION", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("DEVICE_ID", DeviceIdProvider.getDeviceId(MBankApplication.appContext));
        headers.put("APPLICATION", BuildConfig.APPLICATION_ID);
        headers.put("APPLICATION_VERSION", String.valueOf(BuildConfig.VERSION_CODE));
        return headers;
    }

    /**
     * Never null: an unreadable body yields an empty BaseResponse (error code 0).
     */
    public static BaseResponse parseErrorBody(ResponseBody errorBody) {
        BaseResponse response = parse(errorBody, BaseResponse.class);
        return response != null ? response : new BaseResponse();
    }

    public static ErrorBody parseError(ResponseBody errorBody) {
        ErrorBody response = parse(errorBody, ErrorBody.class);
        return response != null ? response : new ErrorBody();
    }

    public static ErrorBody getErrorMessage(ResponseBody errorBody) {
        return parseError(errorBody);
    }

    public static ErrorResponse parseErrorResponse(ResponseBody errorBody) {
        ErrorResponse response = parse(errorBody, ErrorResponse.class);
        return response != null ? response : new ErrorResponse();
    }

    private static <T> T parse(ResponseBody errorBody, Class<T> type) {
        if (errorBody == null)
            return null;
        try {
            return new Gson().fromJson(errorBody.charStream(), type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Error body of the services that answer with "msg" or "message", or a nested "result".
     */
    public static class ErrorBody {
        private String msg;
        private String message;
        private ErrorBody result;

        public String getMsg() {
            return msg != null ? msg : message;
        }

        public String getMessage() {
            return message != null ? message : msg;
        }

        public ErrorBody getResult() {
            return result != null ? result : this;
        }
    }
}
