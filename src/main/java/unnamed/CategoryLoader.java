/*
 * Fetches a category list for a number and type over the network, using a bearer token built from
 * the stored accounting token. One shared instance is reconfigured through getInstance, so the
 * request built by createRequest reflects the last parameters set. Results and every failure kind
 * reach a CategoryCallback, either as a response or as an error string.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.mbank.network.request.CategoryRequest;
import com.lannedor.mbank.network.response.CategoryResponse;
import com.lannedor.mbank.util.transaction.TransactionUtil;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryLoader {
    public String number;
    public boolean shetab;
    public String type;

    /**
     * Shared instance whose fields each getInstance call overwrites.
     */
    public static CategoryLoader instance = null;


    public void fetchCategories(final CategoryCallback callback) {
        try {
            String token = TransactionUtil.getAccountingToken();
            // With no token no request is sent, and the callback gets onFailure_token.
            if (!TextUtils.isEmpty(token)) {
                ApiClient4.getInstance().createService(CategoryApi.class)
                        .getCategoryList(TransactionUtil.toBearerToken(token), createRequest())
                        .enqueue(new BaseCallback<CategoryResponse>() {
                            @Override
                            public void onResponse(@NonNull Call<CategoryResponse> call, @NonNull Response<CategoryResponse> response) {
                                // The body is passed on as returned for a success response;
                                // a non-success response is reported as an error.
                                super.onResponse(call, response);
                                CategoryResponse categoryResponse = response.body();
                                // A successful response can still carry a null body, which is
                                // passed on as is.
                                if (response.isSuccessful())
                                    callback.onSuccess(categoryResponse);
                                else
                                    callback.onError("onFailure");
                            }

                            @Override
                            public void onFailure(@NotNull Call<CategoryResponse> call, @Nullable Throwable t) {
                                super.onFailure(call, t);
                                callback.onError("onFailure");
                            }
                        });
            }else
                callback.onError("onFailure_token");
        } catch (Throwable e) {
            // Any throwable raised while building or enqueuing the call is reported as error
            // instead of propagating.
            e.printStackTrace();
            callback.onError("error");
        }
    }

    public final CategoryRequest createRequest() {
        // For example, shetab true sends -1 as the third request field and false sends 1.
        return new CategoryRequest(number, type, shetab ? -1 : 1);
    }

    public final void setParams(boolean shetab, String number, String type) {
        this.number = number;
        this.shetab = shetab;
        this.type = type;
    }

    /**
     * The single instance's parameters are replaced on every call, and createRequest reads them
     * when fetchCategories runs, so values from the latest getInstance win.
     */
    public static CategoryLoader getInstance(boolean shetab, String number, String type) {
        if (instance == null)
            instance = new CategoryLoader();
        instance.setParams(shetab, number, type);
        return instance;
    }

    public interface CategoryCallback {
        void onSuccess(CategoryResponse categories);

        void onError(String errorMessage);
    }

}
