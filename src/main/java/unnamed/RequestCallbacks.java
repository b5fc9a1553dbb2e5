package unnamed;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * Each callback receives the builder of the request it answers, plus that request's tag.
 */
public interface RequestCallbacks {

    void onRequestSuccess(BaseRequest.Builder requestBuilder, String response, String tag);

    void onRequestError(BaseRequest.Builder requestBuilder, String errorBody, String tag);

    void setLoading(boolean b);

    void onPageChanged(int position);
}
