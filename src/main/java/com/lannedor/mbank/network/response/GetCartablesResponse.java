package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCartablesResponse extends BaseResponse {

    @SerializedName("cartables")
    @Expose
    private List<CartableBean> cartablBeen;
    @SerializedName("error_occurred")
    @Expose
    private boolean errorOccurred;

    public List<CartableBean> getCartablBeen() {
        return cartablBeen;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }
}
