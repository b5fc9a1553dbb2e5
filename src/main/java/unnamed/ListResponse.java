/*
 * Gson maps the response: the "data" array becomes payment bill items and "is_verified" a flag.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListResponse {

    @SerializedName("data")
    private List<PaymentBillInfo> items;

    @SerializedName("is_verified")
    private Integer verified;

    public List<PaymentBillInfo> getItems() {
        return items;
    }

    public boolean isVerified() {
        // True only when is_verified equals 1; any other number gives false.
        return verified == 1;
    }
}
