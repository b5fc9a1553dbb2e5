package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Kala-card balance (a plain integer string) and its currency.
 */
public class KalaCardBalanceResponse extends BaseResponse {

    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("currency")
    @Expose
    private String currency;

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }
}
