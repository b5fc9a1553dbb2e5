package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KalaCardStatementResponse extends BaseResponse {

    @SerializedName("items")
    @Expose
    private List<KalaStatementItem> items;

    public List<KalaStatementItem> getItems() {
        return items;
    }
}
